/*
 * Builds the manifest for an "experienceCatalog" create-package command. It decodes the portal
 * name, reads the portal's model, then lists that portal's untransformed items in the ASSIGNED
 * state that pass isAllowedItem, each as a ManifestItem of type experienceCatalogItem. The result
 * is a success reply carrying the manifest, or a failed reply holding the exception message.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.State;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ExperienceCatalogCommandHandler extends ExperienceCatalogCommandHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(ExperienceCatalogCommandHandler.class);
    private static final String EXPERIENCE_CATALOG = "experienceCatalog";

    @Autowired
    public ExperienceCatalogCommandHandler(
            CreatePackageCommandHandler createPackageCommandHandler,
            ItemRawModelReadingService itemRawModelService) {

        super(itemRawModelService);

        createPackageCommandHandler.register(EXPERIENCE_CATALOG, this);
    }

    @Override
    public Reply handle(CreatePackageCommand command) {
        LOG.trace("Creating export package");

        try {
            // URL-decodes the portal name, so "my%20portal" becomes "my portal"; a "+" also
            // decodes to a space.
            String portalName = URLDecoder.decode(command.getPortalName(), "UTF-8");
            // The result is discarded, so only the call's side effects and any
            // ItemNotFoundException matter.
            rawModelReadingService.readModelByItemNameContextName("[BBHOST]", portalName);
            Manifest manifest = new Manifest(ExperienceCatalogCommandHandlerBase.getManifestItemType(),
                    new ArrayList<>());

            List<ManifestItem> manifestItems = manifest.getManifestItems();
            // Only items that pass isAllowedItem reach the manifest; each is named by its item
            // name and typed experienceCatalogItem.
            rawModelReadingService.getUntransformedItemsWithSpecificState(portalName, State.ASSIGNED).stream()
                    .filter(this::isAllowedItem)
                    .map(item -> new ManifestItem(item.getName(), getManifestItemType()))
                    .forEach(manifestItems::add);

            return UpdatePackageReply.success(command.getPackageUuid(), manifest);
        } catch (UnsupportedEncodingException | ItemNotFoundException e) {
            // Only these two checked exceptions are answered here; runtime exceptions reach
            // CreatePackageCommandHandler, which reports them as a failed reply.
            return UpdatePackageReply.failed(command.getPackageUuid(), "%s", e.getMessage());
        }
    }
}
