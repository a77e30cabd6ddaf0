/*
 * Creates or updates page, container and widget deltas inside a required destination portal.
 * handleItem checks the type and destination, then looks the item up by UUID. A hit takes the
 * update path, keyed on the stored item's name, and an ItemNotFoundException takes the create
 * path. Both paths move the item into the destination portal the same way: a parent equal to the
 * old context becomes the destination, and the context becomes the destination. Both then apply
 * rights through updateItemRights. FoundationExceptions from the service are returned as Optional
 * messages, and an empty result means success.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.security.Rights;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * The Class PortalItemDeltaCommandHandler Main responsibility is to create / update Page, Container, Widget Portal Item
 * delta's during provisioning
 */
public final class PortalItemDeltaCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(PortalItemDeltaCommandHandler.class);

    /**
     * Generic item service used for the UUID lookup, create, update and rights calls.
     */
    private ItemBusinessService<Item> itemBusinessService;

    /**
     * Instantiates a new portal item delta command handler.
     *
     * @param unmarshaller
     *         the unmarshaller
     * @param itemBusinessService
     *         the item business service
     */
    public PortalItemDeltaCommandHandler(Unmarshaller unmarshaller, ItemBusinessService<Item> itemBusinessService) {
        super(unmarshaller);
        this.supportedItemTypes = ImmutableList.of(ProvisionItemTypes.PAGE_DELTA_ITEM.getItemType(),
                ProvisionItemTypes.WIDGET_DELTA_ITEM.getItemType(),
                ProvisionItemTypes.CONTAINER_DELTA_ITEM.getItemType());
        this.itemBusinessService = itemBusinessService;

        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {

        LOG.trace("handleItem()");

        if (!(item instanceof Page || item instanceof Container || item instanceof Widget)) {
            return Optional.of(String.format(
                    "Wrong item type in command. Item type '%s' not in 'page', 'widget', 'container'",
                    item.getClass().getSimpleName()));
        }
        // The destination becomes both the context and the possible parent of the item, so a blank
        // value is refused before any service call.
        if (StringUtils.isBlank(destinationPortal)) {
            return Optional.of("destination is mandatory when provisioning portal item");
        }
        Item provisionedItem = (Item) item;
        Optional<String> result;
        try {
            // Matching by UUID rather than by name lets an item whose name changed in the package
            // still find its stored counterpart.
            Item existingItem = itemBusinessService.getItemByUuid(provisionedItem.getUuid(), false);
            result = handleExistingItem(destinationPortal, existingItem, provisionedItem, itemRights);
        } catch (ItemNotFoundException e) {
            result = handleNewItem(destinationPortal, provisionedItem, itemRights);
        }

        return result;
    }

    private Optional<String> handleNewItem(String portalName, Item provisionedItem, Rights itemRights) {
        LOG.trace("handleNewItem({},{})", portalName, provisionedItem);
        // Only items whose parent was the context item itself are re-parented. For example, with
        // context "src", a parent of "src" becomes the destination, while a parent of "page1"
        // stays "page1".
        if (provisionedItem.getContextItemName().equals(provisionedItem.getParentItemName())) {
            provisionedItem.setParentItemName(portalName);
        }
        // This must come after the comparison above, which needs the context name from the
        // package.
        provisionedItem.setContextItemName(portalName);
        try {
            // The destination portal name is passed separately from the item, as the portal to
            // create the item in.
            Item newItem = itemBusinessService.createItem(portalName, provisionedItem);
            return updateItemRights(newItem, itemRights);
        } catch (FoundationException e) {
            LOG.error("Exception creating portal item. Check item model.", e);
            return Optional.of(String.format("Create error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    private Optional<String> handleExistingItem(String portalName, Item originalItem, Item item, Rights itemRights) {
        LOG.trace("handleExistingItem({},{})", portalName, item);
        // Same re-parenting rule as in handleNewItem: a parent equal to the old context moves to
        // the destination portal.
        if (item.getContextItemName().equals(item.getParentItemName())) {
            item.setParentItemName(portalName);
        }
        item.setContextItemName(portalName);
        try {
            // The stored item's name, not the provisioned one, identifies what is replaced, so the
            // package may carry a different name for the same UUID.
            Item updatedItem = itemBusinessService.updateItem(portalName, originalItem.getName(), item);

            return updateItemRights(updatedItem, itemRights);
        } catch (FoundationException e) {
            LOG.error("Error updating portal item. Check item model.", e);
            return Optional.of(String.format("Update error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    /**
     * Uses the context and name of the item returned by create or update, which sit in the
     * destination portal. Null rights leave them unchanged and count as success.
     */
    private Optional<String> updateItemRights(Item item, Rights itemRights) {
        if (itemRights == null) {
            return Optional.empty();
        }
        try {
            itemBusinessService
                    .updateRightsForItem(item.getContextItemName(), item.getName(), itemRights.getRights());
        } catch (FoundationException e) {
            LOG.error("Cannot update item '{}' rights, {}. Check item model.", item.getName(), e.getMessage());
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }

        return Optional.empty();
    }
}
