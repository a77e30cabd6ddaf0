/*
 * Tree node holding an item name, an item type and child nodes. Jackson builds it from serialized
 * fields, or it is built from a domain item plus the manifest items collected under it. The second
 * path gives a one-level tree: the node takes the item-with-children provision type, and each
 * manifest item becomes a leaf.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Represents a portal item with its children.
 *
 */
public class ItemWithChildren {

    private String itemName;

    private String itemType;

    private List<ItemWithChildren> children;

    @JsonCreator
    public ItemWithChildren(@JsonProperty("itemName") String itemName,
                            @JsonProperty("itemType") String itemType,
                            @JsonProperty("children") List<ItemWithChildren> children) {
        this.itemName = itemName;
        this.itemType = itemType;
        this.children = children;
    }

    public ItemWithChildren(Item item, List<ManifestItem> children) {
        this.itemName = item.getName();
        this.itemType = ProvisionItemTypes.ITEM_WITH_CHILDREN.getItemType();
        // Each manifest item's id becomes the leaf's name and its type is kept; leaves get empty,
        // non-null child lists.
        this.children = children.stream()
                .map(child -> new ItemWithChildren(child.getItemId(), child.getItemType(), new ArrayList<>()))
                .collect(Collectors.toList());
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public List<ItemWithChildren> getChildren() {
        return children;
    }

    @JsonIgnore
    public List<String> getChildrenNames() {
        // Throws if children is null, which the Jackson constructor allows when the field is
        // absent.
        return children.stream()
                .map(ItemWithChildren::getItemName)
                .collect(Collectors.toList());
    }
}
