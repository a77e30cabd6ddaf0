package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks for one manifest item of a package to be exported from the given source.
 */
public class ExportItemCommand extends AbstractItemCommand {

    private final String source;

    private final ManifestItem manifestItem;

    /**
     * The fields are final, so Jackson must use this annotated constructor rather than setters.
     */
    @JsonCreator
    public ExportItemCommand(@JsonProperty("packageUuid") String packageUuid,
                             @JsonProperty("source") String source,
                             @JsonProperty("manifestItem") ManifestItem manifestItem) {
        super(packageUuid);
        this.source = source;
        this.manifestItem = manifestItem;
    }

    public String getSource() {
        return source;
    }

    public ManifestItem getManifestItem() {
        return manifestItem;
    }
}
