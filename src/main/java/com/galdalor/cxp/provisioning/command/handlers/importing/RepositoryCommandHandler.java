package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.cxp.provisioning.repository.RepositoryHelper;
import com.galdalor.cxp.provisioning.stream.handlers.ProvisionItemCommandHandler;
import com.galdalor.portal.contentservices.business.importer.ImportService;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the processing of Repository being provisioned. Imports a repository.zip to an experience repository
 * or to the shared repository.
 */
public class RepositoryCommandHandler implements ItemCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(RepositoryCommandHandler.class);

    private ProvisioningDao provisioningDao;

    private ImportService importService;

    private RepositoryHelper repositoryHelper;


    /**
     * Create an instance of this ItemCommandHandler
     *
     * @param commandHandler    the main ProvisionItemCommandHandler
     *                          in charge of dispatching command to the right ItemCommandHandlerBase subclass
     * @param provisioningDao   the dao class to process the item specific things
     * @param importService     the class containing the import logic
     * @param repositoryHelper  helper class with repo specific helper methods.
     */
    public RepositoryCommandHandler(ProvisionItemCommandHandler commandHandler, ProvisioningDao provisioningDao,
          ImportService importService, RepositoryHelper repositoryHelper) {
        // Registration makes the dispatcher route repository items to this instance.
        commandHandler.register(ProvisionItemTypes.REPOSITORY.getType(), this);
        this.provisioningDao = provisioningDao;
        this.importService = importService;
        this.repositoryHelper = repositoryHelper;
        LOG.trace("initialized");
    }

    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, String authorizationHeader) {
        String itemUuid = command.getProvisionedItem().getItemUuid();
        String packageUuid = command.getPackageUuid();

        // The reply is built before the download so that the exception path can still return it.
        ProvisionItemReply reply = ProvisionItemReply.from(command);

        try {
            Path item = provisioningDao.getItem(packageUuid, itemUuid, authorizationHeader);

            boolean succeeded = importRepository(item, itemUuid);

            if (succeeded) {
                reply.setStatus(Reply.Status.SUCCESS);
            } else {
                reply.setStatus(Reply.Status.FAILED);
            }
        } catch (Exception e) {
            LOG.error("Import Repository {} failed.", itemUuid, e);
            reply.setStatus(Reply.Status.FAILED);
            reply.setDetail("Unexpected error: " + e.getMessage());
        }

        return reply;
    }

    /**
     * Imports a repository.zip into the selected repository.
     *
     * @param item     the repository zip to import
     * @param itemUuid The provisioned item uuid
     *
     * @return true if the import succeeded, false otherwise.
     */
    private boolean importRepository(Path item, String itemUuid) {
        boolean succeeded = false;

        // The stream is closed only after the chosen import returns. The experience check reads
        // the file separately, so the stream is still unread at this point.
        try (FileInputStream inputStream = new FileInputStream(item.toFile())) {

            // First check if the Repository belongs to an experience repository

            boolean isExperienceRepository = repositoryHelper.isExperienceRepository(item.toFile());
            // Experience imports need a repository id from the zip; shared imports do not.
            if (isExperienceRepository) {
                succeeded = importExperienceRepo(inputStream, item, itemUuid);
            } else {
                succeeded = importSharedRepo(inputStream);
            }

        } catch (IOException e) {
            // I/O errors from opening the file or from the shared import are logged and reported
            // as false. Runtime exceptions go on to handle().
            LOG.error("Import Repository {} failed.", item.getFileName(), e);
        }
        return succeeded;
    }

    /**
     * Import the repository into an experience repository
     *
     * @param inputStream the input stream to import
     * @param item        the item to import
     * @param itemUuid    The provisioned item uuid
     *
     * @return true if the import succeeded. false otherwise
     */
    private boolean importExperienceRepo(FileInputStream inputStream, Path item,
          String itemUuid) {

        // With no repository id, nothing is imported and the command is answered with FAILED.
        final Optional<String> repositoryId = repositoryHelper.getRepositoryId(item, itemUuid);
        if (repositoryId.isPresent()) {
            // Returning true here means only that importStream returned without throwing.
            importService.importStream(inputStream, "/", false, true,
                  repositoryId.get(), true);
            return true;
        }
        return false;
    }

    /**
     * Import the repository into the shared repository
     *
     * @param inputStream the input stream to import
     * @return true if the import succeeded, false otherwise.
     */
    private boolean importSharedRepo(FileInputStream inputStream) throws IOException {
        // True means the import returned without throwing. An IOException goes up to
        // importRepository.
        importService.importSharedContentBundle(inputStream);
        return true;
    }
}
