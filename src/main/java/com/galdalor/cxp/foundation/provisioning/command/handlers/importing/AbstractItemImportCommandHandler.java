/*
 * Base for item import handlers. handle reads the item's model.xml, which is required, and its
 * rights.xml, which is optional, from the item directory through one shared Unmarshaller. It
 * clears the publish state when the model is an Item, then passes the model, rights and command
 * destination to the subclass's handleItem. A non-empty error from handleItem is thrown as
 * ImportPackageException, so a SUCCESS reply is built only when the subclass reports no error.
 * supports matches the command's item type against supportedItemTypes, which each subclass shown
 * here fills in its constructor.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.XmlMappingException;

/**
 *<p>used to parse the Xml for imported item and then read the rights in case if it is exists.</p>
 *
 */
@SuppressWarnings("unused")
public abstract class AbstractItemImportCommandHandler implements ImportCommandHandler 
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractItemImportCommandHandler.class);

    /**
     * Host placeholder used as the portal context: the catalog handler always imports with it, and
     * the content repository handler falls back to it when no destination is given.
     */
    protected static final String BBHOST = "[BBHOST]";
    private static final String MODELXML_FILENAME = "model.xml";
    private static final String RIGHTSXML_FILENAME = "rights.xml";

    /**
     * Assigned in subclass constructors; supports reads it, so it must be set before supports is
     * called.
     */
    protected List<String> supportedItemTypes;
    private final Unmarshaller unmarshaller;

    /**
     * Constructor. Will receive an implementation of
     * {@link Unmarshaller} which will be used
     * to parse the appropriate xmls to get the corresponding model
     * and rights.
     * 
     * @param unmarshaller
     *            {@link Unmarshaller} instance.
     */
    protected AbstractItemImportCommandHandler(Unmarshaller unmarshaller)
    {
        this.unmarshaller = unmarshaller;
    }

    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, File itemBaseDirectory)
    {
        // The model is read before the rights, so a missing or unparsable model.xml aborts with
        // ImportPackageException before rights.xml is opened.
        Object provisionedObject = getItemModel(itemBaseDirectory);
        Rights itemRights = getItemRights(itemBaseDirectory);
        // Any Item model reaches handleItem with no publish state, whatever model.xml held.
        if (provisionedObject instanceof Item) {
            ((Item) provisionedObject).setPublishState(null);
        }
        // handleItem reports expected failures as a message rather than throwing; ifPresent turns
        // that message into ImportPackageException, so the reply below is never built on error.
        Optional<String> error = handleItem(provisionedObject, itemRights, itemBaseDirectory, command.getDestination());
        error.ifPresent((message) -> {
            throw new ImportPackageException(message);
        });
        ProvisionItemReply provisionItemReply = ProvisionItemReply.from(command);
        provisionItemReply.setStatus(Reply.Status.SUCCESS);
        return provisionItemReply;
    }

    @Override
    public boolean supports(ProvisionItemCommand command) {
        return supportedItemTypes.contains(command.getProvisionedItem().getItemType());
    }

    public abstract Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory,
            String destinationPortal);

    private Object getItemModel(File itemBaseDirectory)
    {
        LOG.trace("getItemModel()");
       
        File modelFile = new File(itemBaseDirectory, MODELXML_FILENAME);
        // A missing path and a directory with that name are treated alike: the model is required,
        // so both throw.
        if (modelFile.exists() && !modelFile.isDirectory()) {
            try {
                return unmarshaller.unmarshal(new StreamSource(modelFile));
            } catch (IOException | XmlMappingException e) {
                LOG.error("Failed to parse {}. Check provisioning logs", MODELXML_FILENAME);
                // Parse and I/O failures are logged with the file name and rethrown carrying only
                // the cause's message.
                throw new ImportPackageException("Exception while unmarshalling model: " + e.getMessage());
            }
            
        } else {
            throw new ImportPackageException("model.xml missing");
        }
    }

    private Rights getItemRights(File itemBaseDirectory)
    {
        LOG.trace("getItemRights()");
       
        File rightsFile = new File(itemBaseDirectory, RIGHTSXML_FILENAME);
        // A missing rights file is not an error: null is returned, and the subclasses that apply
        // rights skip that step on null.
        if(rightsFile.exists() && !rightsFile.isDirectory()) {

            try {
                return (Rights) unmarshaller.unmarshal(new StreamSource(rightsFile));
            } catch (IOException | XmlMappingException e) {
                LOG.error("Failed to parse {}. Check provisioning logs", RIGHTSXML_FILENAME);
                throw new ImportPackageException("Exception while unmarshalling rights: " + e.getMessage());
            }     
            
        } else {
            LOG.trace("rights.xml is missing, skip update item rights");
            return null;
        }
    }

}
