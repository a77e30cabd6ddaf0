/*
 * Exports a whole portal for experience bundle and bundle template commands. The constructor
 * registers this instance with the ExportItemCommandHandler under both keys; handleExport treats
 * the manifest item id as a portal name, asks the export process for that portal's bytes and wraps
 * them in an ExportBundle.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;

public class ExperienceBundleExportHandler extends ExportItemHandlerBase {

    private final ExportBusinessProcess exportBusinessProcess;

    public ExperienceBundleExportHandler(
            ExportBusinessProcess exportBusinessProcess,
            ProvisioningDao provisioningDao,
            ExportItemCommandHandler itemCommandHandler) {

        super(provisioningDao);
        this.exportBusinessProcess = exportBusinessProcess;
        itemCommandHandler.register(ProvisionItemTypes.EXPERIENCE_BUNDLE.getItemType(), this);
        itemCommandHandler.register(ProvisionItemTypes.EXPERIENCE_BUNDLE_TEMPLATE.getItemType(), this);
    }

    @Override
    public ExportBundle handleExport(ExportItemCommand command) throws ItemNotFoundException {
        // The item id is used as a portal name, and unlike CommonExportItemHandler the command's
        // source is not passed to the export.
        String portalName = command.getManifestItem().getItemId();
        byte[] binaries = exportBusinessProcess.exportPortal(portalName);
        return ExportBundle.from(command, binaries);
    }
}
