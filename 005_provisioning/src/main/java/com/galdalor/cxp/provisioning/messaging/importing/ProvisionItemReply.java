package com.galdalor.cxp.provisioning.messaging.importing;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Queue;

public final class ProvisionItemReply extends Reply {

    private ProvisionItem provisionedItem;
    /**
     * This is the command's own queue, not a copy.
     */
    private final Queue<ProvisionItem> tailItems;
    private String destination;

    /**
     * Private, so code builds instances through the static factories, which take destination, item
     * and tail queue from the command. Jackson can still use it as the creator.
     */
    @JsonCreator
    private ProvisionItemReply(@JsonProperty("packageUuid") String packageUuid,
                               @JsonProperty("destination") String destination,
                               @JsonProperty("provisionedItem") ProvisionItem provisionedItem,
                               @JsonProperty("tailItems") Queue<ProvisionItem> tailItems,
                               @JsonProperty("status") Status status,
                               @JsonProperty("detail") String detail) {
        super(packageUuid, status, detail);
        this.destination = destination;
        this.provisionedItem = provisionedItem;
        this.tailItems = tailItems;
    }

    /**
     * Status and detail are left null, so callers cannot rely on a status being set.
     */
    public static ProvisionItemReply from(ProvisionItemCommand itemCommand) {
        return new ProvisionItemReply(itemCommand.getPackageUuid(), itemCommand.getDestination(),
                itemCommand.getProvisionedItem(), itemCommand.getTailItems(), null, null);
    }

    public static ProvisionItemReply failed(ProvisionItemCommand itemCommand, String reason) {
        return new ProvisionItemReply(itemCommand.getPackageUuid(), itemCommand.getDestination(),
                itemCommand.getProvisionedItem(), itemCommand.getTailItems(), Status.FAILED, reason);
    }

    public static ProvisionItemReply success(ProvisionItemCommand itemCommand) {
        return new ProvisionItemReply(itemCommand.getPackageUuid(), itemCommand.getDestination(),
                itemCommand.getProvisionedItem(), itemCommand.getTailItems(), Status.SUCCESS, null);
    }

    /**
     * Package UUID, status and detail come from the reply; destination, item and tail queue come
     * from the command.
     */
    public static ProvisionItemReply fromReply(Reply reply, ProvisionItemCommand command) {
        return new ProvisionItemReply(reply.getPackageUuid(), command.getDestination(),
                command.getProvisionedItem(), command.getTailItems(),
                reply.getStatus(), reply.getDetail());
    }

    public ProvisionItem getProvisionedItem() {
        return provisionedItem;
    }

    public Queue<ProvisionItem> getTailItems() {
        return tailItems;
    }

    public String getDestination() {
        return destination;
    }

}
