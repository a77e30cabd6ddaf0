/*
 * Registers itself with the dispatching command handler under the repository-template item type,
 * then turns each provision command into an import. The command's destination must not be blank;
 * if it is a URI, the item URI parser turns it into a repository name, and otherwise it is used as
 * is. The item zip is fetched from the provisioning DAO with the caller's authorization header,
 * opened as a stream and imported as a duplicate at the root path of that repository. An I/O
 * failure becomes a failed reply carrying the exception message; otherwise a success reply is
 * returned.
 */
package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.cxp.provisioning.service.parser.ItemUriParser;
import com.galdalor.cxp.provisioning.stream.handlers.ProvisionItemCommandHandler;
import com.galdalor.portal.contentservices.business.importer.ImportService;
import com.galdalor.portal.contentservices.util.UriValidator;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the processing of repository templates being provisioned. Imports the template as a duplicate
 * into the destination repository.
 */
public class RepositoryTemplateCommandHandler implements ItemCommandHandler {

    private final ProvisioningDao provisioningDao;

    private final ImportService importService;

    private final ItemUriParser<String> itemUriParser;


    public RepositoryTemplateCommandHandler(ProvisionItemCommandHandler commandHandler, ProvisioningDao provisioningDao,
          ImportService importService, ItemUriParser<String> itemUriParser) {
        this.provisioningDao = provisioningDao;
        this.importService = importService;
        this.itemUriParser = itemUriParser;
        // Registering after the fields are assigned means the handler passed to the dispatcher
        // already has all three collaborators set.
        commandHandler.register(ProvisionItemTypes.REPOSITORY_TEMPLATE.getType(), this);
    }

    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, String authorizationHeader) {
        String destination = command.getDestination();

        // destination property of the ProvisionItemCommand is mandatory
        // reply with failed if the destination is missing
        if (StringUtils.isBlank(destination)) {
            return ProvisionItemReply
                  .failed(command, "Destination is mandatory when provisioning package with type: "
                        + ProvisionItemTypes.REPOSITORY_TEMPLATE.getType());
        }

        // Will resolve the repository name. If the destination is only
        // a repository name then resolve without any changes.
        String repositoryName = resolveRepositoryName(destination);

        String itemUuid = command.getProvisionedItem().getItemUuid();
        String packageUuid = command.getPackageUuid();

        // Fetching sits outside the try block, so an exception thrown by getItem is not turned
        // into a failed reply here and leaves this method.
        Path item = provisioningDao.getItem(packageUuid, itemUuid, authorizationHeader);
        try (FileInputStream inputStream = new FileInputStream(item.toFile())) {
            importService.importAsDuplicate(inputStream, "/",
                  false, true, repositoryName);
        } catch (IOException e) {
            // Only I/O errors from opening or reading the stream reach here, and the reply detail
            // is the raw exception message.
            return ProvisionItemReply.failed(command, e.getMessage());
        }

        return ProvisionItemReply.success(command);
    }

    private String resolveRepositoryName(final String destination) {
        return UriValidator.isUri(destination) ? itemUriParser.parse(destination): destination;
    }
}
