/*
 * Message asking for one item to be provisioned at a destination, passing the package identifier
 * to the parent and carrying the remaining items queued behind it; Jackson builds it through the
 * annotated constructor.
 */
package com.galdalor.cxp.provisioning.messaging.importing;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.Queue;

public final class ProvisionItemCommand extends AbstractItemCommand {

  private ProvisionItem provisionedItem;
  private String destination;
  private Queue<ProvisionItem> tailItems;

  /**
   * Passes a null package identifier and starts with an empty queue, so getTailItems is non-null
   * for objects made this way.
   */
  public ProvisionItemCommand() {
    super(null);
    this.tailItems = new LinkedList<>();
  }

  @JsonCreator
  public ProvisionItemCommand(@JsonProperty("packageUuid") String uuid,
      @JsonProperty("destination") String destination,
      @JsonProperty("provisionedItem") ProvisionItem provisionedItem,
      @JsonProperty("tailItems") Queue<ProvisionItem> tailItems) {
    super(uuid);
    this.destination = destination;
    this.provisionedItem = provisionedItem;
    // The queue is stored as given, so JSON without tailItems leaves it null.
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
