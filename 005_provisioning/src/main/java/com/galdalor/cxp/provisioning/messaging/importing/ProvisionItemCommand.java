package com.galdalor.cxp.provisioning.messaging.importing;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Queue;

/**
 * Provisions provisionedItem to destination. tailItems is carried along and handed back in the
 * matching ProvisionItemReply.
 */
public class ProvisionItemCommand extends AbstractItemCommand {

    private ProvisionItem provisionedItem;
    private String destination;
    /**
     * This queue reference is passed into replies built from this command, so polling it from
     * either side affects both.
     */
    private Queue<ProvisionItem> tailItems;

    @JsonCreator
    public ProvisionItemCommand(@JsonProperty("packageUuid") String packageUuid,
                                @JsonProperty("destination") String destination,
                                @JsonProperty("provisionedItem") ProvisionItem provisionedItem,
                                @JsonProperty("tailItems") Queue<ProvisionItem> tailItems) {
        super(packageUuid);
        this.destination = destination;
        this.provisionedItem = provisionedItem;
        this.tailItems = tailItems;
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
