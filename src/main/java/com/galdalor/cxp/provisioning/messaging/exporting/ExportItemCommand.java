package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Commands with the information to generate the binaries for a specific item. The provided manifest item has all the
 * information required to fetch the item from the portal.
 *
 */
public final class ExportItemCommand extends AbstractItemCommand {

    private final String source;
    /**
     * Supplies the item id and uuid that ExportBundle.from copies into the bundle.
     */
    private final ManifestItem manifestItem;

    /**
     * Builds an instance with the required attributes. This constructor is intended to be used as a Jackson creator.
     */
    @JsonCreator
    public ExportItemCommand(@JsonProperty("packageUuid") String packageUuid,
                             @JsonProperty("source") String source,
                             @JsonProperty("manifestItem") ManifestItem manifestItem) {
        super(packageUuid);
        this.source = source;
        this.manifestItem = manifestItem;
    }

    @Override
    public String getPackageUuid() {
        return packageUuid;
    }

    public String getSource() {
        return source;
    }

    public ManifestItem getManifestItem() {
        return manifestItem;
    }
}
