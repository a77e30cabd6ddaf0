/*
 * Handles item-with-children commands. It reads the item's name and children names from a
 * model.json file in the item directory, then asks the import business service to clean up the
 * model in the command's destination portal. Unlike the handlers that return failure messages,
 * every failure here is thrown as ImportPackageException, and a SUCCESS reply is built only when
 * reading and clean-up both complete.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ItemWithChildren;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemWithChildrenHandler implements ImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ItemWithChildrenHandler.class);
    private static final String MODELJSON_FILENAME = "model.json";

    private final ImportItemBusinessService importItemBusinessService;
    private final ObjectMapper mapper;
    /**
     * Fixed at construction; supports compares it with the command's item type by exact string
     * equality.
     */
    private final String supportedItemType;

    public ItemWithChildrenHandler(ImportItemBusinessService importItemBusinessService, ObjectMapper mapper) {
        this.importItemBusinessService = importItemBusinessService;
        this.mapper = mapper;
        this.supportedItemType = ProvisionItemTypes.ITEM_WITH_CHILDREN.getItemType();
    }

    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, File itemBaseDirectory) {
        // The model file is read before anything else, so a missing or unreadable file aborts the
        // command before any clean-up.
        ItemWithChildren provisionedObject = getItemModel(itemBaseDirectory);
        String destinationPortal = command.getDestination();

        handleItemWithChildren(destinationPortal, provisionedObject);

        return reply(command);
    }

    @Override
    public boolean supports(ProvisionItemCommand itemCommand) {
        return supportedItemType.equals(itemCommand.getProvisionedItem().getItemType());
    }

    private void handleItemWithChildren(String destinationPortal, ItemWithChildren itemWithChildren) {
        try {
            // The wrapping exception carries the clean-up error text inside its own message.
            importItemBusinessService.cleanUpModel(itemWithChildren.getItemName(), itemWithChildren.getChildrenNames(), destinationPortal);
        } catch (ImportException e) {
            throw new ImportPackageException(String.format("Error during clean up model: '%s'", e.getMessage()));
        }
    }

    private ItemWithChildren getItemModel(File itemBaseDirectory) {
        LOG.trace("getItemModel()");

        File modelFile = new File(itemBaseDirectory, MODELJSON_FILENAME);
        // A path that exists but is a directory is treated the same as a missing file.
        if (modelFile.exists() && !modelFile.isDirectory()) {
            try {
                return mapper.readValue(modelFile, ItemWithChildren.class);
            } catch (IOException e) {
                LOG.error("Failed to parse {}. Check provisioning logs", MODELJSON_FILENAME);
                // The thrown message is fixed and names the file; the IOException text is not
                // included in it.
                throw new ImportPackageException("Failed to parse model.json");
            }
        } else {
            throw new ImportPackageException("model.json missing");
        }
    }

    private ProvisionItemReply reply(ProvisionItemCommand command) {
        ProvisionItemReply provisionItemReply = ProvisionItemReply.from(command);
        // Reached only when no exception was thrown, so this handler never produces a FAILED
        // reply.
        provisionItemReply.setStatus(Reply.Status.SUCCESS);
        return provisionItemReply;
    }
}
