/*
 * Defines the string keys under which provisioning item kinds are named, as handlers register them
 * and commands carry them in their item type.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers;

public enum ProvisionItemTypes {
    MASTER_PAGE_ITEM("masterPage"),
    PAGE_ITEM("page"),
    LINK_ITEM("link"),
    WIDGET_ITEM("widget"),
    CONTAINER_ITEM("container"),
    PORTAL_ITEM("portal"),
    PAGE_LINK("pageLink"),
    CATALOG_ITEM("catalog"),
    CONTENT_REPOSITORY_ITEM("contentRepository"),
    CONTENT_ITEM("contentItem"),
    GROUP_TYPE("group"),
    GROUPS_TYPE("groups"),
    ITEM_WITH_CHILDREN("itemWithChildren"),
    CONFIGURATION("configuration"),
    EXPERIENCE_CATALOG_ITEM("experienceCatalogItem"),

    /**
     * The delta kinds get keys of their own, so a handler registered for "page" is not used for
     * "pageDelta".
     */
    LINK_DELTA_ITEM("linkDelta"),
    PAGE_DELTA_ITEM("pageDelta"),
    WIDGET_DELTA_ITEM("widgetDelta"),
    CONTAINER_DELTA_ITEM("containerDelta"),

    EXPERIENCE_BUNDLE("experienceBundle"),
    EXPERIENCE_BUNDLE_TEMPLATE("experienceBundleTemplate")

    ;

    /**
     * Lookups against these keys compare whole strings, so the case matters ("masterPage", not
     * "masterpage").
     */
    private String itemType;

    ProvisionItemTypes(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return this.itemType;
    }
}
