/*
 * Picks the export handler for a command by asking each registered handler, in list order, whether
 * it can handle it, and takes the first that agrees. When none agrees, a fallback handler is
 * returned that logs a warning and answers with a FAILED reply. Callers therefore always get a
 * handler back.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;

import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExportItemHandlerRegistry implements ExportItemHandlerRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultExportItemHandlerRegistry.class);

    private final List<ExportItemHandler> handlers;

    public DefaultExportItemHandlerRegistry(List<ExportItemHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public ExportItemHandler getExportItemHandlerFor(ExportItemCommand command) {
        // When several handlers accept the same type, list order decides which one is used.
        return handlers.stream()
            .filter(handler -> handler.canHandle(command))
            .findFirst()
            .orElseGet(unsupportedTypeExportHandler());
    }

    private Supplier<ExportItemHandler> unsupportedTypeExportHandler() {
        // The fallback is a lambda for ExportItemHandler's single abstract method and keeps the
        // default canHandle.
        return () -> (command,auth) -> {
            LOG.warn("Unable to handle export command {}/{}, no handler for item type {}. Check supported type handlers",
                command.getPackageUuid(), command.getManifestItem().getItemId(), command.getManifestItem().getItemType());
            return new ExportItemReply(Reply.Status.FAILED,
                "Unsupported export item type",
                command.getPackageUuid(),
                command.getManifestItem().getItemId(),
                command.getManifestItem().getItemUuid(), command.getSource());
        };
    }
}
