package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.stream.handlers.ProvisionItemCommandHandler;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoryType;
import com.galdalor.portal.contentservices.business.contentbundle.ContentBundleFactory;
import com.galdalor.portal.contentservices.business.exception.ImportException;
import com.galdalor.portal.contentservices.business.importer.ImportService;
import com.galdalor.portal.contentservices.importexport.domain.ContentBundle;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the processing of ContentItems being provisioned.
 * This class imports the bundle to it's correct location.
 */
public class ContentItemCommandHandler extends ItemCommandHandlerBase
{
    private static final Logger LOG = LoggerFactory.getLogger(ContentItemCommandHandler.class);

    private ImportService importService;

    private ContentBundleFactory contentBundleFactory;

    /**
     * Create an instance of this ItemCommandHandler
     *
     * @param commandHandler        the main ProvisionItemCommandHandler
     *                              in charge of dispatching command to the right ItemCommandHandlerBase subclass
     * @param importService         the class containing the import logic
     * @param contentBundleFactory  the factory class to create ContentBundle instances from a directory
     *                              containing a content bundle
     */
    public ContentItemCommandHandler(ProvisionItemCommandHandler commandHandler, ImportService importService,
            ContentBundleFactory contentBundleFactory)
    {
        // Registration hands this instance to the dispatcher under the content item type before
        // the import service and bundle factory fields are assigned.
        commandHandler.register(ProvisionItemTypes.CONTENT_ITEM.getType(), this);
        this.importService = importService;
        this.contentBundleFactory = contentBundleFactory;
        LOG.trace("initialized");
    }

    /**
     * Processes an item being imported with a specific type, content item.
     *
     * @param item the item to process,
     * @return an empty optional if processing was successful, an optional containing an error message a failure.
     */
    @Override
    public Optional<String> handleItem(Object item, File itemDirectory, String bundleFileName,
            String destinationRepository)
    {
        LOG.trace("handleItem()");

        // Any other unmarshalled type is returned as an error message rather than thrown, so the
        // caller turns it into a FAILED reply.
        if (!(item instanceof ContentItems))
        {
            return Optional.of("Wrong item type in command, actual type is " + item.getClass().getSimpleName());
        }
        // The bundle is built from the extracted item directory and the model file name, for
        // example "model.xml" or "package.xml".
        ContentBundle bundle = contentBundleFactory.createBundle(itemDirectory, bundleFileName);

        // a repository described in the bundle's repository.xml takes precedence
        // over the destination of the ProvisionItemCommand.
        Optional<CmisRepositoryType> repository = getRepository(itemDirectory);
        // A repository id from repository.xml replaces the command's destination, even when that
        // destination is non-blank.
        if (repository.isPresent())
        {
            destinationRepository = repository.get().getRepositoryId();
        }

        // if the repository name is blank or is contentRepository then import to the shared repository

       if (StringUtils.isBlank(destinationRepository) || StringUtils.equals("contentRepository",
              destinationRepository))
        {
            // import to the shared repository
            List<String> errors = importService.importSharedBundle(bundle);
            // Only the shared import reports per-file errors. For example, ["a.xml", "b.xml"]
            // becomes "Not imported files: a.xml,b.xml".
            if (! errors.isEmpty())
            {
                return Optional.of("Not imported files: " + StringUtils.join(errors, ","));
            }
        }
        else {
           // import to the experience repository with the given name
           importService.importBundle(bundle, destinationRepository, "/",
                 false, true);
        }
        // An empty Optional is what signals success to the calling step.
        return Optional.empty();
    }

    /**
     * Extract the repository from the 'repository.xml' which is a part of the bundle
     *
     * @param bundleDirectory The directory where the repository.xml file is located.
     *
     * @return The repository extracted from the 'repository.xml' of a bundle if it exists,
     * otherwise an empty Optional.
     */
    private Optional<CmisRepositoryType> getRepository(final File bundleDirectory)
    {
        try
        {
            // If repository.xml lists several repositories, findAny returns one of them with no
            // defined choice. An empty list gives an empty Optional, just like a missing file.
            return contentBundleFactory.getRepository(bundleDirectory).getRepository().stream()
                  .findAny();
        }
        catch (ImportException ex)
        {
            // A missing repository.xml is an expected case, logged at info, and not a failure.
            LOG.info("File 'repository.xml' is not in bundle, falling back to destination name.");
        }
        return Optional.empty();
    }
}
