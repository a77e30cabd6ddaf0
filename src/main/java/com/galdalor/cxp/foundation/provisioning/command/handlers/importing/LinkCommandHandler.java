/*
 * Provisions link items in two steps. It imports the unmarshalled Link through the link import
 * service, then applies any supplied rights through the link item service, addressing the link by
 * its context item name and name. Each step reports through an Optional: empty means success, and
 * a string carries the error text back to the caller. Both services are set once in the
 * constructor and reused on every call.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.importing.ImportLinkBusinessService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * Imports a Link through the link import service. When rights are given, it then applies them with
 * the publishing-item rights update.
 */
public class LinkCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkCommandHandler.class);

    private final ItemBusinessService<Link> linkItemBusinessService;
    private final ImportLinkBusinessService importLinkBusinessService;


    public LinkCommandHandler(Unmarshaller unmarshaller,
                              ItemBusinessService<Link> linkItemBusinessService,
                              ImportLinkBusinessService importLinkBusinessService
    ) {
        super(unmarshaller);

        this.linkItemBusinessService = linkItemBusinessService;
        this.importLinkBusinessService = importLinkBusinessService;
        // The handler declares only the link item type as supported, in the inherited
        // supportedItemTypes field.
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.LINK_ITEM.getItemType());

        LOGGER.trace("initialized");
    }


    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOGGER.trace("handleItem()");
        // Any item that is not a Link gets a message naming its runtime class instead of being
        // cast.
        if (!(item instanceof Link)) {
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        }

        // Only the item and its rights are used for a link; the directory and portal arguments are
        // not passed on.
        return handleImportLink((Link) item, itemRights);

    }


    /**
     * A failed import returns before rights are touched. A failed rights update leaves the
     * imported link in place and returns only a rights message.
     */
    private Optional<String> handleImportLink(Link provisionedItem, Rights itemRights) {

        LOGGER.trace("handleImportLink({}, {})", provisionedItem.getContextItemName(), provisionedItem);

        try {
            importLinkBusinessService.importLink(provisionedItem);

            // The rights outcome becomes the overall result, so a successful import with failed
            // rights still yields a message.
            return updateItemRights(provisionedItem, itemRights);

        } catch (FoundationException fe) {
            LOGGER.error("Exception creating provisioned newItem. Check item model.", fe);
            return Optional.of(String.format("Error in provisioning a link: %s:%s", fe.getClass().getSimpleName(), fe.getMessage()));
        }
    }

    private Optional<String> updateItemRights(Link link, Rights itemRights) {
        // Null rights skip the update and count as success.
        if (itemRights == null) {
            return Optional.empty();
        }
        try {
            // The link is addressed by its context item name plus its own name, and only the raw
            // rights value from itemRights is sent.
            linkItemBusinessService.updateRightsForPublishingItem(link.getContextItemName(), link.getName(), itemRights.getRights());
        } catch (FoundationException e) {
            LOGGER.error("Cannot update item '{}'  rights, {}. Check item model.", link.getName(), e.getMessage());
            // Unlike the import error, this message omits the exception class name, for example
            // "Item rights are not updated, <message>".
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }
        return Optional.empty();
    }

}
