package com.galdalor.cxp.provisioning.messaging.importing;

/**
 * Both fields stay null when built with the no-argument constructor.
 */
public class ProvisionItem {

    private String itemUuid;
    private String itemType;

    public ProvisionItem() {
    }

    public ProvisionItem(String itemUuid, String itemType) {
        this.itemUuid = itemUuid;
        this.itemType = itemType;
    }

    public String getItemUuid() {
        return itemUuid;
    }

    public String getItemType() {
        return itemType;
    }

}
