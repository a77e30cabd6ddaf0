/*
 * Shared base for experience catalog create-package handlers: it holds the raw model reading
 * service, exposes the manifest item type, and decides which items may appear in a manifest.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.ItemType;

public abstract class ExperienceCatalogCommandHandlerBase implements CreatePackageHandlerBase {

    static final String MANIFEST_NAME = "experienceCatalogItem";
    static final String MANIFEST_ITEM_TYPE = "experienceCatalogItem";
    final ItemRawModelReadingService rawModelReadingService;

    public ExperienceCatalogCommandHandlerBase(ItemRawModelReadingService rawModelReadingService) {
        this.rawModelReadingService = rawModelReadingService;
    }

    public static String getManifestItemType() {
        return MANIFEST_ITEM_TYPE;
    }

    /**
     * Keeps only top-level widgets, containers and content types: a widget whose parent item name
     * is "x" is rejected, while one with a null parent name is kept.
     */
    protected boolean isAllowedItem(Item item) {
        ItemType type = item.getItemType();
        return (type == ItemType.WIDGET|| type == ItemType.CONTAINER || type == ItemType.CONTENTTYPE)
                && item.getParentItemName() == null;
    }
}
