/*
 * Base class for export handlers that each handle one manifest item type. handle calls the
 * subclass's handleExport to build an ExportBundle and sends the bundle to provisioning with the
 * current thread's auth header. It then returns a success reply naming the package, item and
 * source. Item-not-found and provisioning communication failures become failed replies with the
 * same identifiers; other exceptions are not caught here and reach the caller.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningCommunicationException;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.integration.resource.util.context.ThreadLocalAuthContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExportItemHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(ExportItemHandlerBase.class);
    private final ProvisioningDao provisioningDao;

    protected ExportItemHandlerBase(ProvisioningDao provisioningDao) {
        this.provisioningDao = provisioningDao;
    }

    /**
     * A success reply is created only after sending returns, so a failed send never reports
     * success.
     */
    public Reply handle(ExportItemCommand command) {
        String itemId = command.getManifestItem().getItemId();
        try {
            ExportBundle bundle = handleExport(command);
            sendToProvisioning(bundle);
            return createSuccessReply(command);
        } catch (ItemNotFoundException e) {
            LOG.error("Error during fetching portal item {} for context {}. {}. Check provided data",
                itemId, command.getSource(), e.getMessage());
            return fail("Error during fetching item " + e.getMessage(), command);
        } catch (ProvisioningCommunicationException ex) {
            return fail("Export package to provisioning failed " + ex.getMessage(), command);
        }
    }

    /**
     * Subclasses build the bundle for one manifest item; throwing ItemNotFoundException yields a
     * failed reply from handle.
     */
    public abstract ExportBundle handleExport(ExportItemCommand command) throws ItemNotFoundException;

    public void sendToProvisioning(ExportBundle bundle) {
        LOG.trace("Sending bundle to provisioning");
        // Reads the header that ExportItemCommandHandler stored for the current thread, so this
        // must run on the thread handling the message and before the header is cleared.
        provisioningDao.sendExportBundle(bundle, ThreadLocalAuthContext.getAuthHeader());
    }

    /**
     * Copies package UUID, item id, item UUID and source from the command, with no detail message.
     */
    protected Reply createSuccessReply(ExportItemCommand command) {
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportItemReply(Reply.Status.SUCCESS, null,
            command.getPackageUuid(), manifestItem.getItemId(),
            manifestItem.getItemUuid(), command.getSource());
    }

    /**
     * Same identifiers as the success reply, with FAILED status and the given detail message.
     */
    protected Reply fail(String detailedMessage, ExportItemCommand command) {
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportItemReply(Reply.Status.FAILED, detailedMessage,
            command.getPackageUuid(), manifestItem.getItemId(),
            manifestItem.getItemUuid(), command.getSource());
    }
}
