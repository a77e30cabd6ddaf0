/*
 * Reply to a ProvisionItemCommand that echoes the command's destination, item and tail queue, and
 * adds the outcome held by Reply. Code outside Jackson can only build it through the static
 * factories, which copy those values from a command. The factories set the status and detail
 * differently: none, FAILED with a reason, SUCCESS, or taken from another Reply.
 */
package com.galdalor.cxp.provisioning.messaging.importing;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Queue;

/**
 * The reply object for provisioning a {@link ProvisionItem}. Refer to the parent documentation for more details.
 *
 * @see Reply
 */
public final class ProvisionItemReply extends Reply {

  private ProvisionItem provisionedItem;
  /**
   * Final but not copied: the factories hand over the command's own queue, so the reply and its
   * command share one Queue instance.
   */
  private final Queue<ProvisionItem> tailItems;
  private String destination;

  /**
   * Private so that code other than Jackson goes through the factories; the property names must
   * match the command's JSON keys.
   */
  @JsonCreator
  private ProvisionItemReply(@JsonProperty("packageUuid") String uuid,
      @JsonProperty("destination") String destination,
      @JsonProperty("provisionedItem") ProvisionItem provisionedItem,
      @JsonProperty("tailItems") Queue<ProvisionItem> tailItems,
      @JsonProperty("status") Status status, @JsonProperty("detail") String detail) {
    super(uuid, status, detail);
    this.destination = destination;
    this.provisionedItem = provisionedItem;
    this.tailItems = tailItems;
  }

  /**
   * Leaves status and detail null, so no outcome is recorded yet.
   */
  public static ProvisionItemReply from(ProvisionItemCommand itemCommand) {
    return new ProvisionItemReply(itemCommand.getPackageUuid(), itemCommand.getDestination(),
        itemCommand.getProvisionedItem(),
        itemCommand.getTailItems(), null, null);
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
   * Package identifier, status and detail come from the given reply, while destination, item and
   * tail queue come from the command.
   */
  public static ProvisionItemReply fromReply(Reply reply, ProvisionItemCommand command) {
    return new ProvisionItemReply(reply.getPackageUuid(), command.getDestination(),
        command.getProvisionedItem(),
        command.getTailItems(), reply.getStatus(), reply.getDetail());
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
