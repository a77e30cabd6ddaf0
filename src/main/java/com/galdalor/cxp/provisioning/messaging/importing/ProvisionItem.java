package com.galdalor.cxp.provisioning.messaging.importing;

/**
 * Item carried by the provisioning messages.
 *
 * @see ProvisionItemCommand
 * @see ProvisionItemReply
 */
public final class ProvisionItem {

  private String itemUuid;
  private String itemType;

  /**
   * Leaves both fields null. There are no setters, so values come only from the two-argument
   * constructor.
   */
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
