/*
 * Builds the manifest for a full experience bundle export on top of
 * AbstractExperienceBundleCommandHandler. It registers itself as the create-package handler for
 * the experience bundle item type. Its manifest lists user groups, shared content, the bundle
 * itself and the experience's content, and the portal name is taken directly from the command.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.google.common.collect.Lists;

import java.util.List;

public class ExportExperienceBundleCommandHandler extends AbstractExperienceBundleCommandHandler {

    static final String BUNDLE_ITEM_NAME = "experienceBundle";
    /**
     * The content entries are tagged "repository", while the bundle entry and the manifest name
     * use "experienceBundle".
     */
    static final String BUNDLE_REPO_ITEM_NAME = "repository";

    public ExportExperienceBundleCommandHandler(CreatePackageCommandHandler createPackageCommandHandler,
        ItemBusinessService<ContentRepository> contentRepoService,
        ItemRawModelReadingService itemModelService,
        boolean contentEnabled) {

        super(contentRepoService, itemModelService, contentEnabled);
        createPackageCommandHandler.register(ProvisionItemTypes.EXPERIENCE_BUNDLE.getItemType(), this);
    }

    @Override
    Manifest generateManifest(CreatePackageCommand command, String portalName) throws ItemNotFoundException {
        List<ManifestItem> manifestItems = Lists.newArrayList();
        // Entries are appended in this order, so the manifest lists groups, then shared content,
        // then the bundle, then experience content.
        addGroups(command, manifestItems);
        addSharedContent(command, manifestItems, BUNDLE_REPO_ITEM_NAME);
        addExperienceBundle(portalName, manifestItems, BUNDLE_ITEM_NAME);
        addExperienceContent(portalName, manifestItems, BUNDLE_REPO_ITEM_NAME);
        return new Manifest(BUNDLE_ITEM_NAME, manifestItems);
    }

    @Override
    String resolvePortalName(CreatePackageCommand command) {
        // The name is passed through as given, with no URL decoding.
        return command.getPortalName();
    }
}
