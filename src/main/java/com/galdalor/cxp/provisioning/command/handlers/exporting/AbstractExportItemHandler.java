/*
 * Runs an export command as a fixed sequence. A subclass writes the item to a local file, and the
 * provisioning DAO stores that file for the command's package with the caller's auth. A reply is
 * then built. Every outcome, including unexpected exceptions, becomes an ExportItemReply instead
 * of propagating. The local file is deleted afterwards whether storing succeeded or not.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.repository.ProvisioningCommunicationException;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.portal.contentservices.business.exception.ExportException;

import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractExportItemHandler implements ExportItemHandler {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractExportItemHandler.class);
    private final ProvisioningDao provisioningDao;

    public AbstractExportItemHandler(ProvisioningDao provisioningDao) {
        this.provisioningDao = provisioningDao;
    }

    @Override
    public final Reply handle(ExportItemCommand command, String auth) {
        // Stays null when handleExport throws, so cleanUp has nothing to delete and subclasses
        // must remove their own partial files.
        Path path = null;
        try {
            path = handleExport(command);

            provisioningDao.storeItem(command.getPackageUuid(), command.getManifestItem().getItemUuid(), path, auth);
            return success(command);
        } catch (ExportException | ProvisioningCommunicationException e) {
            LOG.error("Could not process export command for {}/{}", command.getPackageUuid(),
                command.getManifestItem().getItemId(), e);
            // Known export and transfer failures pass their message through unchanged, while other
            // exceptions are prefixed with "Unexpected error: " below.
            return fail(command, e.getMessage());
        } catch (Exception e) {
            LOG.error("Unexpected exception while processing export command", e);
            return fail(command, "Unexpected error: " + e.getMessage());
        } finally {
            cleanUp(path);
        }
    }

    /**
     * Must return the path of the finished export file; handle stores it and then deletes it.
     */
    protected abstract Path handleExport(ExportItemCommand command);

    private Reply success(ExportItemCommand command) {
        ManifestItem manifestItem = command.getManifestItem();
        // Success replies carry a null detail message.
        return new ExportItemReply(Reply.Status.SUCCESS, null, command.getPackageUuid(),
            manifestItem.getItemId(), manifestItem.getItemUuid(), command.getSource());
    }

    private Reply fail(ExportItemCommand command, String detailedMessage) {
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportItemReply(Reply.Status.FAILED, detailedMessage, command.getPackageUuid(),
            manifestItem.getItemId(), manifestItem.getItemUuid(), command.getSource());
    }

    private void cleanUp(Path path) {
        if (path != null) {
            FileUtils.deleteQuietly(path.toFile());
        }
    }

}
