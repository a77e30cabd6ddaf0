/*
 * Creates or updates a content repository in a portal from the unmarshalled model. handleItem
 * checks that the model is a ContentRepository, falls back to the BBHOST placeholder for a blank
 * destination and stores that as the item's context. It then looks up a repository of the same
 * name in that context and updates it if found, or creates it otherwise. Rights from rights.xml,
 * if present, are applied to the repository the service returned. Service failures come back as
 * error messages rather than exceptions, and the base handle then throws them.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * <p>when the command is of Content Repository type then this handler is called
 * Tranforms contents of a model.xml to relevant import objects, and calls
 * the business services to import the object.
 * </p>
 * 
 *
 */
@SuppressWarnings("unused")
public class ContentRepositoryItemCommandHandler extends AbstractItemImportCommandHandler 
{
    private static final Logger LOG = LoggerFactory.getLogger(ContentRepositoryItemCommandHandler.class);

    private final ItemBusinessService<ContentRepository> contentRepositoryItemBusinessService;    

    /**
     * Constructor. Will receive an implementation of
     * {@link ItemBusinessService} through which the
     * generated import object would be passed to import contentrepositoryitem.
     * 
     * @param contentRepositoryItemBusinessService: the content repository import service
     */
    public ContentRepositoryItemCommandHandler(Unmarshaller unmarshaller,
            ItemBusinessService<ContentRepository> contentRepositoryItemBusinessService)
    {
        super(unmarshaller);
        this.contentRepositoryItemBusinessService = contentRepositoryItemBusinessService;
        this.supportedItemTypes = Collections.singletonList(ProvisionItemTypes.CONTENT_REPOSITORY_ITEM.getItemType());
        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");
        if (!(item instanceof ContentRepository))
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        // isBlank covers null, empty and whitespace-only strings, so for example " " becomes
        // BBHOST.
        if(StringUtils.isBlank(destinationPortal))
            destinationPortal = BBHOST;
        ContentRepository provisionedItem = (ContentRepository) item;
        // The context is set before the lookup and the create or update, so the stored repository
        // carries the same destination used for the lookup.
        provisionedItem.setContextItemName(destinationPortal);

        // A missing repository, whether reported as ItemNotFoundException or as a null result,
        // gives an empty Optional and leads to creation below.
        Optional<ContentRepository> originalItem = getContentRepoItem(destinationPortal, provisionedItem.getName());
        Optional<String> errorMsg;
        try {
            ContentRepository newItem;
            // The update targets the existing item's name, which is the provisioned name the
            // lookup used.
            if(originalItem.isPresent())
                newItem = handleExistingItem(destinationPortal, originalItem.get(), provisionedItem);
            else
                newItem = handleNewItem(destinationPortal, provisionedItem);
            // Runs after create or update, so rights go to the context and name of the item the
            // service returned.
            errorMsg = updateItemRights(newItem, itemRights);
        } catch (FoundationException exception) {
            errorMsg = Optional.of(String.format("Error Handling Content Repo Item: %s:%s", exception.getClass().getSimpleName(), exception.getMessage()));
        }
        return errorMsg;
    }

    private Optional<ContentRepository> getContentRepoItem(String destinationPortal, String contentRepoName) {
        LOG.trace("getContentRepoItem({},{})",destinationPortal, contentRepoName);    
        try {
            return Optional.ofNullable(contentRepositoryItemBusinessService.getUntransformedItem(destinationPortal, contentRepoName));
        } catch (ItemNotFoundException e) {
            return Optional.empty();
        }
    }

    private ContentRepository handleExistingItem(String destinationPortal, ContentRepository originalItem,
            ContentRepository provisionedItem) throws FoundationException {
        LOG.trace("handleExistingItem({},{})", destinationPortal, provisionedItem);
        return contentRepositoryItemBusinessService.updateItem(destinationPortal, originalItem.getName(), provisionedItem);
    }

    private ContentRepository handleNewItem(String destinationPortal, ContentRepository provisionedItem) throws FoundationException {
        LOG.trace("handleNewItem({},{})", destinationPortal, provisionedItem);
        return contentRepositoryItemBusinessService.createItem(destinationPortal, provisionedItem);
    }

    private Optional<String> updateItemRights(ContentRepository contentRepository, Rights itemRights) {

        if (itemRights == null)
            return Optional.empty();

        try {
            // The rights list is passed as it was read; ItemRight names are not rewritten here.
            contentRepositoryItemBusinessService.updateRightsForItem(contentRepository.getContextItemName(), contentRepository.getName(), itemRights.getRights());
        } catch (FoundationException e) {
            LOG.error("Cannot update item '{}'  rights, {}. Check item rights.", contentRepository.getName(), e.getMessage());
            // A rights failure is reported as an error, but the repository created or updated
            // above is left in place.
            return Optional.of(String.format("Item rights are not updated, %s", e.getMessage()));
        }

        return Optional.empty();
    }

}
