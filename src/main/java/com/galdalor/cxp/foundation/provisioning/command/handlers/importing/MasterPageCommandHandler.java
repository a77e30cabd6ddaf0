/*
 * Imports a master page item. handleItem rejects anything that is not a Page, marks the page as
 * assigned and passes it with its rights to the import business service. An ImportException
 * becomes a failure message, and success returns empty.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

public class MasterPageCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MasterPageCommandHandler.class);

    private ImportItemBusinessService importItemBusinessService;

    public MasterPageCommandHandler(Unmarshaller unmarshaller, ImportItemBusinessService importItemBusinessService) {
        super(unmarshaller);
        this.importItemBusinessService = importItemBusinessService;
        // A single-element list, so only the master-page item type is claimed by this handler.
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.MASTER_PAGE_ITEM.getItemType());

        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");

        if (!(item instanceof Page)) {
            return Optional.of(String.format("Wrong item type in command. Item type '%s' is not 'page'", item.getClass().getSimpleName()));
        }

        Page masterPage = (Page) item;
        // The state is set on the unmarshalled page before import, so the page handed to the
        // import carries ASSIGNED whatever state it had in the package.
        masterPage.setState(State.ASSIGNED);

        try {
            importItemBusinessService.importItemWithRights(masterPage, itemRights);
        } catch (ImportException ex) {
            // Only ImportException is caught; the message has the form "Error in provisioning an
            // item: Class:text".
            return Optional.of(String.format("Error in provisioning an item: %s:%s", ex.getClass().getSimpleName(), ex.getMessage()));
        }

        return Optional.empty();
    }
}
