/*
 * Exports a single link item by delegating the whole serialization to ExportBusinessProcess. The
 * constructor registers the handler under the lowercased link item type name. handleExport passes
 * the command's source and the manifest item's id to exportLink and wraps the returned bytes in an
 * ExportBundle for the command.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ItemType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class LinkExportHandler extends ExportItemHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(LinkExportHandler.class);

    private final ExportBusinessProcess exportService;

    @Autowired
    public LinkExportHandler(final ExportItemCommandHandler handler,
                             final ProvisioningDao provisioningDao,
                             final ExportBusinessProcess exportService) {
        super(provisioningDao);
        this.exportService = exportService;

        // The key is lowercased, in line with the lowercased link type that PageLinkCommandHandler
        // writes into its manifest.
        handler.register(ItemType.LINK.getItemTypeName().toLowerCase(), this);
    }

    @Override
    public ExportBundle handleExport(final ExportItemCommand command) throws ItemNotFoundException {
        final String itemId = command.getManifestItem().getItemId();

        LOG.trace("creating export bundle");
        final byte[] binaries = exportService.exportLink(command.getSource(), itemId);

        return ExportBundle.from(command, binaries);
    }

}
