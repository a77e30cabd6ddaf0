package com.galdalor.cxp.provisioning.messaging.importing;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;

import java.util.LinkedList;
import java.util.Queue;

public final class ProvisionItemCommand extends AbstractItemCommand {

  private ProvisionItem provisionedItem;
  private String destination;
  private Queue<ProvisionItem> tailItems;

  /**
   * Starts with an empty queue, so getTailItems is non-null for commands built this way.
   */
  public ProvisionItemCommand() {
    this.tailItems = new LinkedList<>();
  }

  public ProvisionItemCommand(String uuid, String destination, ProvisionItem provisionedItem,
      Queue<ProvisionItem> tailItems) {
    // The uuid goes into the inherited packageUuid field.
    this.packageUuid = uuid;
    this.destination = destination;
    this.provisionedItem = provisionedItem;
    // Stored as given, not copied: the caller's queue and this command share one instance.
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
