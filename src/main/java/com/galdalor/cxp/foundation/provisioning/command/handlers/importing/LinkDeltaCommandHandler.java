/*
 * Provisions a link into a destination portal as a create-or-update. handleItem validates the item
 * class and destination and looks the link up by UUID. It updates the link under its stored name
 * when found, creates it when ItemNotFoundException is thrown, and then applies the packaged
 * rights to the resulting link. Each step reports failure as an optional message instead of
 * throwing; an empty result means the link and any rights were applied.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.composition.LinkManagementService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

public class LinkDeltaCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LinkDeltaCommandHandler.class);

    /**
     * Used for lookup, creation and rights updates; updates of existing links go through the link
     * management service instead.
     */
    private final ItemBusinessService<Link> linkItemBusinessService;
    private final LinkManagementService linkManagementService;

    public LinkDeltaCommandHandler(Unmarshaller unmarshaller,
                                   ItemBusinessService<Link> linkItemBusinessService,
                                   LinkManagementService linkManagementService
                                  ) {
        super(unmarshaller);

        this.linkItemBusinessService = linkItemBusinessService;
        this.linkManagementService = linkManagementService;
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.LINK_DELTA_ITEM.getItemType());

        LOG.trace("initialized");
    }


    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");
        if (!(item instanceof Link)) {
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        }

        if (StringUtils.isBlank(destinationPortal)) {
            return Optional.of("destination is mandatory when provisioning link");
        }

        Link provisionedItem = (Link) item;

        Optional<String> result;

        // Check if the item already exists in the system
        try {
            // ItemNotFoundException is the signal that selects creation over update; any other
            // exception from the lookup is not handled here.
            Link itemByUuid = linkItemBusinessService.getItemByUuid(provisionedItem.getUuid(), false);
            // Item exists - update
            result = handleExistingItem(destinationPortal, itemByUuid, provisionedItem, itemRights);

        } catch (ItemNotFoundException e) {
            // Item does not exists - create
            result = handleNewItem(destinationPortal, provisionedItem, itemRights);
        }

        return result;
    }

    private Optional<String> handleExistingItem(String portalName, Link originalItem, Link provisionedItem , Rights itemRights) {
        LOG.trace("handleExistingItem({},{})", portalName, provisionedItem);

        // Update an existing item in the system, using the original name
        try {
            // The existing link's stored name is used, so the lookup is by UUID but the update
            // targets the name the system already holds.
            Link updatedItem = linkManagementService.update(portalName, originalItem.getName(), provisionedItem);
            return updateItemRights(updatedItem, itemRights);

        } catch (FoundationException e) {
            LOG.error("Error updating provisioned item. Check item model.", e);
            // For an exception class Foo with text bar, the message reads "Update error: Foo:bar".
            return Optional.of(String.format("Update error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    private Optional<String> handleNewItem(String portalName, Link provisionedItem, Rights itemRights) {
        LOG.trace("handleNewItem({},{})", portalName, provisionedItem);

        // Create a new non-existent item, set it to target portal
        if (provisionedItem.getContextItemName().equals(provisionedItem.getParentItemName())) {
            provisionedItem.setParentItemName(portalName);
        }

        try {
            // Rights are applied to the item returned by createItem, so its context item name and
            // name are the ones used for the rights update.
            Link newItem = linkItemBusinessService.createItem(portalName, provisionedItem);
            return updateItemRights(newItem, itemRights);

        } catch (FoundationException e) {
            LOG.error("Exception creating provisioned newItem. Check item model.", e);
            return Optional.of(String.format("Create error: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    private Optional<String> updateItemRights(Link link, Rights itemRights) {
        // Null rights mean there is nothing to apply, which counts as success.
        if (itemRights == null) {
            return Optional.empty();
        }
        try {
            linkItemBusinessService.updateRightsForItem(link.getContextItemName(), link.getName(), itemRights.getRights());
        } catch (FoundationException e) {
            LOG.error("Cannot update item '{}'  rights, {}. Check item model.", link.getName(), e.getMessage());
            // The link itself stays created or updated; only the rights step is reported as
            // failed.
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }
        return Optional.empty();
    }

}
