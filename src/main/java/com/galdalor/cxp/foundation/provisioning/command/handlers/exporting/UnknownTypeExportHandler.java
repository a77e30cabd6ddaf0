/*
 * Produces a failed export reply for a command whose item type has no registered handler. handle
 * is overridden so the reply is built straight from the command. The reply carries the package
 * UUID, the manifest item's id and UUID, the source and a message naming the type. handleExport
 * and sendToProvisioning throw UnsupportedOperationException if they are ever called.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;

import org.springframework.stereotype.Component;

/**
 * Unlike the other handlers here, it takes no command handler and does not register itself under
 * any type key.
 */
@Component
public class UnknownTypeExportHandler extends ExportItemHandlerBase {

    public UnknownTypeExportHandler(final ProvisioningDao provisioningDao) {
        super(provisioningDao);
    }

    @Override
    public Reply handle(final ExportItemCommand command) {

        String errorMessage = "No registered handler for type: " + command.getManifestItem().getItemType();

        ManifestItem manifestItem = command.getManifestItem();

        return new ExportItemReply(Reply.Status.FAILED, errorMessage, command.getPackageUuid(), manifestItem.getItemId(),
            manifestItem.getItemUuid(), command.getSource());
    }

    @Override
    public ExportBundle handleExport(final ExportItemCommand command) {
        throw new UnsupportedOperationException("No handler type found");
    }

    @Override
    public void sendToProvisioning(final ExportBundle bundle) {
        throw new UnsupportedOperationException("No handler type found");
    }
}
