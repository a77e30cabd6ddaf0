/*
 * Exports master pages, pages, widgets, containers and experience catalog items as byte bundles.
 * The constructor registers this instance with the ExportItemCommandHandler under five type keys,
 * so building the bean is what makes those types exportable. handleExport takes the item id from
 * the command's manifest item, asks the export process for that item's bytes from the command's
 * source, and wraps them in an ExportBundle.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ItemType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommonExportItemHandler extends ExportItemHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(CommonExportItemHandler.class);

    private final ExportBusinessProcess exportService;

    @Autowired
    public CommonExportItemHandler(
            ExportItemCommandHandler handler,
            ProvisioningDao provisioningDao,
            ExportBusinessProcess exportService) {

        super(provisioningDao);

        this.exportService = exportService;
        handler.register(ProvisionItemTypes.MASTER_PAGE_ITEM.getItemType(), this);
        handler.register(ProvisionItemTypes.PAGE_ITEM.getItemType(), this);
        // Widget and container keys come from ItemType names in lower case rather than from
        // ProvisionItemTypes.
        handler.register(ItemType.WIDGET.getItemTypeName().toLowerCase(), this);
        handler.register(ItemType.CONTAINER.getItemTypeName().toLowerCase(), this);
        // Uses the same "experienceCatalogItem" type that ExperienceCatalogCommandHandler stamps
        // on manifest items, so items it lists are exported by this handler.
        handler.register(ExperienceCatalogCommandHandlerBase.getManifestItemType(), this);

    }

    @Override
    public ExportBundle handleExport(ExportItemCommand command) throws ItemNotFoundException {
        String itemId = command.getManifestItem().getItemId();
        LOG.trace("creating export bundle");
        // An ItemNotFoundException from the export process passes straight to the caller.
        byte[] binaries = exportService.exportItem(command.getSource(), itemId);
        return ExportBundle.from(command, binaries);
    }
}
