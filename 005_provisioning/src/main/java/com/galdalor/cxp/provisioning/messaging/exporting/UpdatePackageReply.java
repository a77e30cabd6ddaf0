package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatePackageReply extends Reply {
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
     * Keeps status, detail and package UUID but never carries a manifest.
     */
    public static UpdatePackageReply fromReply(Reply reply) {
        return new UpdatePackageReply(reply.getPackageUuid(), reply.getStatus(),
                reply.getDetail(), null);
    }

    /**
     * reason is a format string filled with args and then wrapped in FAILURE_TMPL. For example,
     * reason "item %s missing" with arg "42" gives "Failed to create export package: item 42
     * missing". A literal % in reason must be written as %%.
     */
    public static UpdatePackageReply failed(String packageId, String reason, Object... args) {
        String formattedReason = String.format(reason, args);
        return new UpdatePackageReply(packageId, Status.FAILED,
                String.format(FAILURE_TMPL, formattedReason), null);
    }

    public static UpdatePackageReply success(String packageId, Manifest manifest) {
        return new UpdatePackageReply(packageId, Status.SUCCESS, null, manifest);
    }

    public Manifest getManifest() {
        return manifest;
    }
}
