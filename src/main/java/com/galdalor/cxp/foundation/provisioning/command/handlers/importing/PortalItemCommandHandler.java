/*
 * Imports page, container and widget items by handing each one, with its rights, to
 * ImportItemBusinessService in a single call. handleItem only checks the item type and turns an
 * ImportException into a message. It does not look for an existing item and does not rewrite the
 * item's names, so the item is stored as it came from the package.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.security.Rights;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * The Class PortalItemCommandHandler Main responsibility is to create / update Page, Container, Widget Portal Items.
 */
@SuppressWarnings("WeakerAccess")
public final class PortalItemCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(PortalItemCommandHandler.class);

    /**
     * Service that stores the item together with its rights; it is set once in the constructor.
     */
    private ImportItemBusinessService importItemBusinessService;

    /**
     * Instantiates a new portal item command handler.
     *
     * @param unmarshaller
     *         the unmarshaller
     * @param importItemBusinessService
     *         the import item business service
     */
    public PortalItemCommandHandler(Unmarshaller unmarshaller, ImportItemBusinessService importItemBusinessService) {
        super(unmarshaller);
        this.importItemBusinessService = importItemBusinessService;
        // Three item types map to this handler, matching the three model classes accepted by the
        // type check below.
        this.supportedItemTypes = ImmutableList.of(ProvisionItemTypes.PAGE_ITEM.getItemType(),
                ProvisionItemTypes.WIDGET_ITEM.getItemType(), ProvisionItemTypes.CONTAINER_ITEM.getItemType());

        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {

        LOG.trace("handleItem()");

        // Page, Container and Widget are cast to the common Item type below, so anything else must
        // be turned away here with a message rather than fail the cast.
        if (!(item instanceof Page || item instanceof Container || item instanceof Widget)) {
            return Optional.of(String.format(
                    "Wrong item type in command. Item type '%s' not in 'page', 'widget', 'container'",
                    item.getClass().getSimpleName()));
        }

        try {
            // Rights are passed through unchanged, including null, and the service decides what to
            // do with them.
            importItemBusinessService.importItemWithRights((Item) item, itemRights);
        } catch (ImportException fe) {
            // Only ImportException becomes a message; other runtime exceptions propagate to the
            // caller.
            return Optional.of(
                    String.format("Error in provisioning an item: %s:%s", fe.getClass().getSimpleName(),
                            fe.getMessage()));
        }

        // An empty result signals that the item was imported.
        return Optional.empty();
    }
}
