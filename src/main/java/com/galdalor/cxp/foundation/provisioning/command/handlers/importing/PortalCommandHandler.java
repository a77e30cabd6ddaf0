/*
 * Creates or updates one unmarshalled Portal under a required destination name, then applies the
 * item's rights to it. handleItem checks the item type and destination and renames the portal to
 * the destination. It then looks that name up: if the lookup succeeds it takes the update path,
 * and an ItemNotFoundException sends it to the create path. Both paths finish in updateItemRights.
 * FoundationExceptions from the business service come back as an Optional message rather than
 * being thrown, and an empty Optional means the item was handled.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * The Class PortalCommandHandler Main responsibility is to create / update Portal.
 */
public class PortalCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(PortalCommandHandler.class);

    /**
     * Business service used for the existence lookup, create, update and rights calls; it is set
     * once in the constructor.
     */
    private final PortalBusinessService portalBusinessService;

    /**
     * Instantiates a new portal command handler.
     *
     * @param unmarshaller
     *         the unmarshaller
     * @param portalBusinessService
     *         the portal business service
     */
    public PortalCommandHandler(Unmarshaller unmarshaller, PortalBusinessService portalBusinessService) {
        super(unmarshaller);
        this.portalBusinessService = portalBusinessService;
        // Declares the single item type this handler accepts, stored in the inherited
        // supportedItemTypes list.
        this.supportedItemTypes = Collections.singletonList(ProvisionItemTypes.PORTAL_ITEM.getItemType());

        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");

        if (!(item instanceof Portal)) {
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        }
        // StringUtils.isBlank treats null, empty and whitespace-only values alike, so the update
        // and create paths always receive a usable portal name.
        if (StringUtils.isBlank(destinationPortal)) {
            return Optional.of("destination is mandatory when provisioning portal");
        }

        Portal provisionedItem = (Portal) item;
        // The name from the package is overwritten, so a portal packaged as "a" and provisioned to
        // "b" is looked up, created or updated, and given rights as "b".
        provisionedItem.setName(destinationPortal);

        Optional<String> result;

        try {
            // The returned portal is discarded; the call only decides the path, by returning or
            // throwing ItemNotFoundException.
            portalBusinessService.getUntransformedPortal(provisionedItem.getName());
            result = handleExistingItem(provisionedItem, itemRights);
        } catch (ItemNotFoundException e) {
            result = handleNewItem(destinationPortal, provisionedItem, itemRights);
        }

        return result;
    }

    private Optional<String> handleExistingItem(Portal provisionedItem, Rights itemRights) {
        LOG.trace("handleExistingItem {})", provisionedItem);
        try {
            // The destination name is both the key of the stored portal and the name inside the
            // new content, so the update cannot rename it.
            Portal updatedItem = portalBusinessService.updatePortal(provisionedItem.getName(), provisionedItem);

            return updateItemRights(updatedItem, itemRights);
        } catch (FoundationException e) {
            LOG.error("Error updating portal. Check item model.", e);
            return Optional.of(String.format("Update error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    private Optional<String> handleNewItem(String portalName, Portal provisionedItem, Rights itemRights) {
        LOG.trace("handleNewItem {}", provisionedItem);
        // A new portal is made its own context item, since it has no enclosing item to point to.
        provisionedItem.setContextItemName(portalName);
        try {
            Portal newItem = portalBusinessService.createPortal(provisionedItem);

            return updateItemRights(newItem, itemRights);
        } catch (FoundationException e) {
            LOG.error("Exception creating portal. Check item model.", e);
            return Optional.of(String.format("Create error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    /**
     * Null rights mean the rights are left as they are, and the result is still success.
     */
    private Optional<String> updateItemRights(Portal portal, Rights itemRights) {
        if (itemRights == null) {
            return Optional.empty();
        }
        try {
            portalBusinessService.updateRightsForPortal(portal.getName(), itemRights.getRights());
        } catch (FoundationException e) {
            LOG.error("Cannot update item '{}'  rights, {}. Check item model.", portal.getName(), e.getMessage());
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }

        return Optional.empty();
    }
}
