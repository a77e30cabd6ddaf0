package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.cxp.provisioning.repository.ProvisioningCommunicationException;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.cxp.provisioning.service.ZipExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * This class contains the command steps to execute. ItemCommandHandlerBase obtains an instance of this class
 * for each command it handles. The instance encapsulates the state of the command handling, and specific steps
 * in the provisioning process can be executed by calling the appropriate method. If a step fails, all following
 * steps will become no-ops, and the error will be available from the returned ProvisionItemReply.
 */
public class ProvisioningSteps
{
    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningSteps.class);

    /**
     * Order matters: when both files exist, model.xml is used and package.xml is ignored.
     */
    private static final String[] MODEL_XML_FILENAMES = {"model.xml", "package.xml"};

    private final ProvisioningDao provisioningDao;

    private final Unmarshaller unmarshaller;

    private final ZipExtractor zipExtractor;

    /*
     * State
     */

    /* ItemCommandHandlerBase subclass instance to handle the item conatining specifics about item import */
    private ItemCommandHandlerBase itemCommandHandlerBase;

    /* The provision item command to handled */
    private ProvisionItemCommand provisionItemCommand;

    /* Reply object to return for this command */
    private ProvisionItemReply provisionItemReply;

    /* The item UUID of the provision item to handle */
    private String itemUuid;

    /*  local path to the extracted item to provision */
    private Path itemBaseDirectory;

    /* model.xml (or package.xml) file to procesed inside the provisioned item */
    private File modelFile;

    /**
     * Only fail() sets this to false, and nothing resets it, so an instance cannot be reused after
     * a failure.
     */
    private boolean success = true;

    /**
     * Constructor
     *
     * @param provisioningDao ProvisioningDao instance used to retrieve the item.
     * @param unmarshaller the unmarshaller for parsing the the model.xml (or package.xml)
     * @param zipExtractor Used to extract the retrieved zip file
     */
    public ProvisioningSteps(ProvisioningDao provisioningDao, Unmarshaller unmarshaller,
            ZipExtractor zipExtractor)
    {
        this.provisioningDao = provisioningDao;
        this.unmarshaller = unmarshaller;
        this.zipExtractor = zipExtractor;
        LOG.trace("Instance created");
    }

    /**
     * Setter to set the ItemCommandHandlerBase child class
     */
    public void setItemCommandHandlerBase(ItemCommandHandlerBase itemCommandHandlerBase)
    {
        LOG.trace("setItemCommandHandlerBase({})", itemCommandHandlerBase.getClass().getSimpleName());
        this.itemCommandHandlerBase = itemCommandHandlerBase;
    }

    /**
     * Setter for the command object to be handled. This also creates the reply object for the command.
     */
    public void setProvisionItemCommand(ProvisionItemCommand provisionItemCommand)
    {
        LOG.trace("setProvisionItemCommand()");
        this.provisionItemCommand = provisionItemCommand;
        // The reply is created together with the command so that fail() and getProvisionItemReply
        // always have an object to update.
        this.provisionItemReply = ProvisionItemReply.from(provisionItemCommand);
        this.itemUuid = provisionItemCommand.getProvisionedItem().getItemUuid();
    }

    /**
     * Retrieve the item zip and extract the zip file to read the content of the zip.
     *
     * @param authorizationHeader The authorization to retrieve an item
     * @return the updated ProvisioningSteps
     */
    public ProvisioningSteps storeItemBytes(String authorizationHeader)
    {
        LOG.trace("storeItemBytes()");

        // This is the first step, so it does not check the success flag.
        try
        {
            final Path itemZip = provisioningDao
                    .getItem(provisionItemCommand.getPackageUuid(), itemUuid, authorizationHeader);
            // The item UUID is passed to the extractor along with the downloaded zip. The
            // resulting directory is used by all later steps.
            itemBaseDirectory = zipExtractor
                    .expandZip(itemZip, itemUuid);
        }
        catch (ProvisioningCommunicationException e)
        {
            LOG.error("Could not process import command for {}/{}: {}",
                    provisionItemCommand.getPackageUuid(), itemUuid, e.getMessage(), e);
            // Communication errors keep their own message as the reply detail, while extraction
            // errors get an I/O prefix.
            fail(e.getMessage());
        }
        catch (IOException e)
        {
            LOG.error("Failed to extract item file for {}/{}: {}", provisionItemCommand.getPackageUuid(),
                    itemUuid, e.getMessage(), e);
            fail("I/O error extracting item zip: " + e.getMessage());
        }

        return this;
    }

    /**
     * Search in the extracted item directory for the first occurence of a file with name model.xml or package.xml.
     *
     * @return the updated ProvisioningSteps
     */
    public ProvisioningSteps getItemModel()
    {
        LOG.trace("getItemModel()");

        // After a failure, itemBaseDirectory may still be null, so the lookup must not run.
        if (!success)
        {
            return this;
        }

        Optional<File> fileOnFs = readFileFromFileSystem();

        if (fileOnFs.isPresent())
        {
            modelFile = fileOnFs.get();
        }
        else
        {
            LOG.error("Invalid import bundle. Neither model.xml nor package.xml is present for {}/{}",
                    provisionItemCommand.getPackageUuid(), itemUuid);
            fail("Invalid import bundle. Neither model.xml nor package.xml is present");
        }
        return this;
    }

    /**
     * Search the extracted item directory for the model.xml or package.xml file. If found, return the File pointer.
     */
    /*package private*/ Optional<File> readFileFromFileSystem()
    {
        // A directory named model.xml does not count, and the search moves on to package.xml.
        return Arrays.stream(MODEL_XML_FILENAMES)
                .map(fileName -> new File(itemBaseDirectory.toFile(), fileName))
                .filter(file -> file.exists() && !file.isDirectory())
                .findFirst();
    }

    /**
     * Use the unmarshaller to get an object instance from the model file
     * and use the configured ItemCommandHandlerBase item to process it.
     *
     * @return the updated ProvisioningSteps
     */
    public ProvisioningSteps handleItemModel()
    {
        LOG.trace("handleItemModel()");
        if (!success)
        {
            return this;
        }

        try
        {
            // The result type depends on the XML content, so the handler receives an Object and
            // checks the type itself. Mapping errors are runtime exceptions and land in the
            // generic catch below.
            Object provisionedObject = unmarshaller.unmarshal(constructStreamSource());
            String destinationPortal = provisionItemCommand.getDestination();

            // Only the model file's name is passed; the handler resolves it against the item
            // directory. The destination is passed as given, and handlers may override it.
            Optional<String> error = itemCommandHandlerBase.handleItem(provisionedObject,
                    itemBaseDirectory.toFile(), modelFile.getName(), destinationPortal);

            if (error.isPresent())
            {
                LOG.error("Could not process import command for {}/{}: {}",
                        provisionItemCommand.getPackageUuid(), itemUuid, error.get());
                fail(error.get());
            }
        }
        catch (IOException e)
        {
            LOG.error("Failed to unmarshal model for {}/{}, {}",
                    provisionItemCommand.getPackageUuid(), itemUuid, e.getMessage(), e);
            fail("Exception while unmarshalling model: " + e.getMessage());
        }
        catch (Exception e)
        {
            LOG.error("Unexpected exception while processing import command, {}", e.getMessage(), e);
            fail("Unexpected error: "+ e.getMessage());
        }
        return this;
    }

    /**
     * Creates the stream source for the model file, used in handleItemModel.
     */
    /*package private*/ StreamSource constructStreamSource()
    {
        return new StreamSource(modelFile);
    }

    /**
     * Returns the reply object to be sent back, indicating the success or failure of the command.
     *
     * @return the ProvisionItemReply
     */
    public ProvisionItemReply getProvisionItemReply()
    {
        // SUCCESS is set only here, at the end. On failure, fail() has already set FAILED and the
        // detail.
        if (success)
        {
            provisionItemReply.setStatus(Reply.Status.SUCCESS);
        }
        return provisionItemReply;
    }

    /**
     * Set the fail flag and update the reply object. Nothing else will work anymore after this has been called!
     */
    private void fail(String detailMessage)
    {
        // A second call would overwrite the detail, but later steps skip once this flag is false.
        success = false;
        provisionItemReply.setStatus(Reply.Status.FAILED);
        provisionItemReply.setDetail(detailMessage);
    }

}
