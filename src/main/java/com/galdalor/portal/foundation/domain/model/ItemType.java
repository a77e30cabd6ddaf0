/*
 * Each kind carries a display name such as "ContentType" besides its constant name such as
 * "CONTENTTYPE", and Item.getType uses the constant name.
 */
package com.galdalor.portal.foundation.domain.model;

/**
 * The kinds of portal item.
 */
public enum ItemType {
    PORTAL("Portal"),
    PAGE("Page"),
    CONTAINER("Container"),
    WIDGET("Widget"),
    CONTENTTYPE("ContentType"),
    LINK("Link"),
    CONTENTREPOSITORY("ContentRepository");

    private final String itemTypeName;

    ItemType(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }
}
