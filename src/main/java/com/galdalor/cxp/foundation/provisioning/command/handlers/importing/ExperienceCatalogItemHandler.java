/*
 * Imports experience catalog items: containers, widgets and content types into a named
 * destination. handleItem rejects other model types and a blank destination with error messages.
 * It sets the item's context to the destination, giving it a fresh random UUID when the context
 * changes, and imports it through ImportExperienceCatalogItemBusinessService. If rights.xml was
 * present, each ItemRight is renamed to the item's name before the publishing-item rights are
 * updated. Failures come back as messages, which the base handle throws as ImportPackageException.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.importing.ImportExperienceCatalogItemBusinessService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentType;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * Handler which import provisionedItem via ImportService
 *
 */
@SuppressWarnings("unused")
public class ExperienceCatalogItemHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ExperienceCatalogItemHandler.class);
    private final ImportExperienceCatalogItemBusinessService importService;
    private final ItemBusinessService<Item> itemBusinessService;

    public ExperienceCatalogItemHandler(Unmarshaller unmarshaller, ImportExperienceCatalogItemBusinessService importService,
                                        ItemBusinessService<Item> itemBusinessService) {
        super(unmarshaller);
        this.importService = importService;
        this.itemBusinessService = itemBusinessService;
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.EXPERIENCE_CATALOG_ITEM.getItemType());
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destination) {
        LOG.trace("handleItem()");

        // Only these three model types are accepted; anything else is returned as an error before
        // the destination is checked.
        if (!((item instanceof Container) || (item instanceof Widget) || (item instanceof ContentType))) {
            return Optional.of(String.format(
                    "Wrong item type in command. Item type '%s' not in 'container', 'widget', 'contentType'",
                    item.getClass().getSimpleName()));
        }

        // Unlike the content repository handler, there is no BBHOST fallback here; null, "" and
        // whitespace all give an error.
        if (StringUtils.isBlank(destination)) {
            return Optional.of("destination is mandatory when provisioning experienceCatalogItem");
        }

        Item toProvision = (Item) item;
        updateItemProperties(toProvision, destination);
        return handleImportExperienceCatalogItem(toProvision, itemRights);
    }

    private void updateItemProperties(Item toProvision, String destination) {
        // The UUID is replaced only when the context changes. Example: an item with context
        // "portalA" provisioned to "portalB" gets a new UUID and context "portalB", while
        // re-provisioning it to "portalA" keeps its UUID.
        if (!StringUtils.equals(toProvision.getContextItemName(), destination)) {
            toProvision.setUuid(UUID.randomUUID().toString());
        }
        toProvision.setContextItemName(destination);
    }

    private Optional<String> handleImportExperienceCatalogItem(Item toProvision, Rights itemRights) {
        try {
            importService.importExperienceCatalogItem(toProvision);
            // Rights are applied only after the import returns without throwing; a failed import
            // skips them.
            return updateRights(toProvision, itemRights);
        } catch (FoundationException e) {
            LOG.error("Exception creating provisioned newItem. Check item model.", e);
            return Optional.of(String.format("Error in provisioning an item: %s:%s", e.getClass().getSimpleName(), e.getMessage()));
        }
    }

    private Optional<String> updateRights(Item toProvision, Rights itemRights) {
        if (itemRights == null)
            return Optional.empty();

        try {
            Rights cleanedRights = cleanupRights(itemRights, toProvision.getName());
            itemBusinessService.updateRightsForPublishingItem(toProvision.getContextItemName(), toProvision.getName(), cleanedRights);
        } catch (FoundationException e) {
            LOG.error("Cannot update item '{}' rights, {}. Check item model.", toProvision.getName(), e.getMessage());
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }
        return Optional.empty();
    }

    /**
     * Collecting with Rights::new and ArrayList::add compiles only because Rights is an ArrayList
     * of Right, so the result is a new Rights holding the mapped entries in order.
     */
    private Rights cleanupRights(Rights inputRights, String itemName) {
        return inputRights
                .stream()
                .map((r) -> fixRight(r, itemName))
                .collect(Rights::new, ArrayList::add, ArrayList::addAll);
    }

    /**
     * Only ItemRight entries take the item's name, and they are renamed in place, so the caller's
     * Rights object changes too; other Right types are returned as they are.
     */
    private Right fixRight(Right right, String itemName) {
        if (!(right instanceof ItemRight)) return right;
        ItemRight itemRight = (ItemRight) right;
        itemRight.setName(itemName);
        return itemRight;
    }
}
