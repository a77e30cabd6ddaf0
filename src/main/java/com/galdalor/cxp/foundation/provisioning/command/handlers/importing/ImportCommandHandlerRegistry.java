/*
 * Selects the import handler for a provisioning command by asking each registered handler whether
 * it supports the command. When none does, it falls back to a handler that always answers with a
 * failed reply, so callers always receive a handler and never null.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCommandHandlerRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(ImportCommandHandlerRegistry.class);
    /**
     * Order matters only loosely: findAny may return any of the supporting handlers when more than
     * one supports the same command.
     */
    private final List<ImportCommandHandler> packageHandlers;

    public ImportCommandHandlerRegistry(List<ImportCommandHandler> packageHandlers) {
        this.packageHandlers = packageHandlers;
    }

    public ImportCommandHandler getHandlerFor(ProvisionItemCommand itemCommand) {

        LOG.trace("getItemCommandHandlerFor({}/{})", itemCommand.getPackageUuid(), itemCommand.getProvisionedItem().getItemUuid());

        return packageHandlers.stream()
                .filter(handler -> handler.supports(itemCommand))
                .findAny().orElseGet(()->unknownPackageHandler(itemCommand));
    }

    /**
     * Logs the unhandled command once, when the fallback is built, not each time its handle runs.
     */
    private ImportCommandHandler unknownPackageHandler(final ProvisionItemCommand itemCommand) {

        LOG.error("Unable to handle command {}/{}, no handler for item type {}. Check registered handlers",
                itemCommand.getPackageUuid(),
                itemCommand.getProvisionedItem().getItemUuid(),
                itemCommand.getProvisionedItem().getItemType()
        );

        return new ImportCommandHandler() {
            @Override
            public ProvisionItemReply handle(ProvisionItemCommand command, File itemBaseDirectory) {

                // The reply is built from the command captured when the fallback was created, not
                // from the command argument passed to handle.
                ProvisionItemReply reply = ProvisionItemReply.from(itemCommand);
                reply.setStatus(Reply.Status.FAILED);
                reply.setDetail("No handler for item type " + itemCommand.getProvisionedItem().getItemType());
                return reply;
            }

            @Override
            public boolean supports(ProvisionItemCommand itemCommand) {
                // Accepts everything, since this handler is only returned after no registered
                // handler matched.
                return true;
            }
        };
    }
}
