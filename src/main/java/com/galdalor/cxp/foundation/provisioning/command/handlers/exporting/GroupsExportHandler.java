/*
 * Exports user groups as an export bundle. It registers with the item dispatcher under the groups
 * item type, which is the same key the groups create-package handler uses for its manifest entry.
 * It fetches the serialized groups from the export business process and wraps them in a bundle for
 * the command.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;
import com.google.common.base.Preconditions;

public class GroupsExportHandler extends ExportItemHandlerBase {

    private final ExportBusinessProcess exportBusinessProcess;

    public GroupsExportHandler(ProvisioningDao provisioningDao,
        ExportBusinessProcess exportBusinessProcess, ExportItemCommandHandler itemCommandHandler) {
        super(provisioningDao);
        this.exportBusinessProcess = Preconditions.checkNotNull(exportBusinessProcess);
        // Both dependencies are checked for null, and the handler registers itself in the
        // constructor so it is reachable once built.
        Preconditions.checkNotNull(itemCommandHandler).register(ProvisionItemTypes.GROUPS_TYPE.getItemType(), this);
    }

    @Override
    public ExportBundle handleExport(ExportItemCommand command) {
        byte[] groups = exportBusinessProcess.exportGroups();
        // A null or empty result throws an unchecked exception that the base handle does not
        // catch, so ExportItemCommandHandler's catch-all turns it into a failed reply that reads
        // "There are no User Groups found".
        if (groups == null || groups.length == 0) {
            throw new FoundationRuntimeException("There are no User Groups found");
        }
        return ExportBundle.from(command, groups);
    }
}
