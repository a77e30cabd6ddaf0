/*
 * Extends the package reply with the identity of one exported item and its source, so a result can
 * be traced back to a single manifest entry. fromReply takes the status, detail and package UUID
 * from a generic reply and takes the item ID, item UUID and source from the command that produced
 * it.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class ExportItemReply extends Reply {

    private final String itemId;
    private final String itemUuid;

    private final String source;

    @JsonCreator
    public ExportItemReply(@JsonProperty("status") Status status,
                           @JsonProperty("detail") String detail,
                           @JsonProperty("packageUuid") String packageUuid,
                           @JsonProperty("itemId") String itemId,
                           @JsonProperty("itemUuid") String itemUuid,
                           @JsonProperty("source") String source) {
        super(packageUuid, status, detail);
        this.itemId = itemId;
        this.itemUuid = itemUuid;
        this.source = source;
    }

    /**
     * The command's manifest item must be set. Only the reply's three base values are read.
     */
    public static ExportItemReply fromReply(Reply reply, ExportItemCommand command) {
        ManifestItem item = command.getManifestItem();
        return new ExportItemReply(reply.getStatus(),
                reply.getDetail(),
                reply.getPackageUuid(),
                item.getItemId(),
                item.getItemUuid(),
                command.getSource());
    }

    public String getItemUuid() {
        return itemUuid;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSource() {
        return source;
    }

}
