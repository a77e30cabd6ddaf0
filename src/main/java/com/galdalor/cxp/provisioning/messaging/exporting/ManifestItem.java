/*
 * Describes one item in an export manifest by ID, optional UUID and type. Jackson reads it through
 * the annotated three-argument constructor, and no field is checked for null.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class ManifestItem {

    private final String itemId;
    private final String itemUuid;

    private final String itemType;

    @JsonCreator
    public ManifestItem(@JsonProperty("itemId") String itemId,
                        @JsonProperty("itemUuid") String itemUuid,
                        @JsonProperty("itemType") String itemType) {
        this.itemId = itemId;
        this.itemUuid = itemUuid;
        this.itemType = itemType;
    }

    /**
     * Used for items that have no UUID yet. itemUuid stays null, so getItemUuid returns null for
     * them.
     */
    public ManifestItem(String itemId, String itemType) {
        this(itemId, null, itemType);
    }

    public String getItemUuid() {
        return itemUuid;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

}
