/*
 * Builds the package manifest for a content repository export. It first asks the repository
 * factory for the requested repository's service, which confirms that the repository exists. It
 * then replies with a manifest naming that repository, or with a failed reply when the lookup
 * throws RepositoryNotFoundException.
 */
package com.galdalor.cxp.provisioning.command.handlers.packaging;

import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.contentservices.repository.exception.RepositoryNotFoundException;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.google.common.collect.Lists;

import java.util.List;

public class ContentRepositoryPackageHandler implements CreatePackageHandler {

    /**
     * This is the item type the handler claims in canHandle, and it also tags both the manifest
     * and its single item.
     */
    private static final String ITEM_TYPE = "repository";

    private RepositoryFactory repositoryFactory;

    public ContentRepositoryPackageHandler(RepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    @Override
    public UpdatePackageReply handle(CreatePackageCommand command) {
        String repositoryId = command.getItemName();
        try {
            // Looked up only to verify that the repository exists
            repositoryFactory.getRepositoryService(repositoryId);
        } catch (RepositoryNotFoundException repoNotFoundExc) {
            // The package UUID goes into the failure reply, and the repository id is passed
            // alongside the %s message template.
            return UpdatePackageReply
                .failed(command.getPackageUuid(), "Could not find repository with given id: %s", repositoryId);

        }
        // On success the manifest holds exactly one item named by the repository id. For example,
        // item name "docs" gives one ManifestItem("docs", "repository").
        List<ManifestItem> manifestItems = Lists
            .newArrayList(new ManifestItem(repositoryId, ITEM_TYPE));
        Manifest manifest = new Manifest(ITEM_TYPE, manifestItems);
        return UpdatePackageReply.success(command.getPackageUuid(), manifest);
    }

    @Override
    public boolean canHandle(CreatePackageCommand command) {
        // This is an exact, case-sensitive match on the command's item type. A null item type
        // throws NullPointerException here rather than returning false.
        return command.getItemType().equals(ITEM_TYPE);
    }
}
