package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Command that provides information regarding the outcome of a {@link com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand}
 * Commands with the manifest of a package and the status from it's creation status.
 *
 */
public class UpdatePackageReply extends Reply {

    /**
     * Every failure detail built by failed is prefixed with this text.
     */
    private static final String FAILURE_TMPL = "Failed to create export package: %s";

    private final Manifest manifest;

    @JsonCreator
    public UpdatePackageReply(@JsonProperty("packageUuid") String packageUuid,
                              @JsonProperty("status") Status status,
                              @JsonProperty("detail") String detail,
                              @JsonProperty("manifest") Manifest manifest) {
        super(packageUuid, status, detail);
        this.manifest = manifest;
    }

    /**
     * Builds an instance from the originating command.
     * @param createPackageCommand originating command
     * @param status status of the packaging creation operation
     * @param detailMessage message with relevant information
     * @param manifest manifest of the created package
     * @return a created instance from the source parameters
     */
    public static UpdatePackageReply from(CreatePackageCommand createPackageCommand, Status status,
                                          String detailMessage, Manifest manifest) {
        // The package id is taken from the command so the reply can be matched to it.
        return new UpdatePackageReply(createPackageCommand.getPackageUuid(), status, detailMessage, manifest);
    }

    /**
     * Builds an instance from a generic Reply, without a manifest.
     * @param reply generic reply from the creation operation
     * @return a created instance from the source parameters
     */
    public static UpdatePackageReply fromReply(Reply reply) {
        // Any manifest is dropped; only id, status and detail are carried over.
        return new UpdatePackageReply(reply.getPackageUuid(), reply.getStatus(), reply.getDetail(), null);
    }

    /**
     * Builds an instance for a created package that failed, with a detail message formatted.
     * @param packageId package identifier
     * @param reason the reason of the failure
     * @param args arguments to format the reason, if required
     * @return a package reply
     */
    public static UpdatePackageReply failed(String packageId, String reason, Object... args) {
        // The reason is itself a format string: a literal '%' must be written as '%%', and a
        // missing argument throws instead of building a reply. For example, failed(id, "no item
        // %s", "x") gives the detail "Failed to create export package: no item x".
        String formattedReason = String.format(reason, args);
        return new UpdatePackageReply(packageId, Status.FAILED, String.format(FAILURE_TMPL, formattedReason), null);
    }

    /**
     * Builds an instance for a successfully created package.
     * @param packageId package identifier
     * @param manifest manifest with the package items information
     * @return a create package reply
     */
    public static UpdatePackageReply success(String packageId, Manifest manifest) {
        // A success has a null detail, just as a failure has a null manifest.
        return new UpdatePackageReply(packageId, Status.SUCCESS, null, manifest);
    }

    public Manifest getManifest() {
        return manifest;
    }
}
