/*
 * Resolves a create-package command to a handler by asking each registered handler, in list order,
 * whether it can handle the command. When none accepts it, the registry returns a fallback handler
 * that logs a warning and replies with a failure. Callers therefore always receive a non-null
 * handler.
 */
package com.galdalor.cxp.provisioning.command.handlers.packaging;

import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;

import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCreatePackageHandlerRegistry implements CreatePackageHandlerRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultCreatePackageHandlerRegistry.class);
    private final List<CreatePackageHandler> handlers;

    public DefaultCreatePackageHandlerRegistry(List<CreatePackageHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public CreatePackageHandler getCreatePackageCommandHandlerFor(CreatePackageCommand command) {
        // The first match wins, so when two handlers accept the same item type, the one earlier in
        // the injected list is used.
        return handlers.stream()
            .filter(handler -> handler.canHandle(command))
            .findFirst().orElseGet(unsupportedTypePackageHandler());
    }

    /**
     * orElseGet calls this supplier only when no handler matched, producing a new lambda handler
     * for that lookup. The lambda ignores nothing from the match and reports the command's UUID,
     * name and type.
     */
    private Supplier<CreatePackageHandler> unsupportedTypePackageHandler() {
        return () -> command -> {
            LOG.warn("Unable to handle create package command {}/{}, no handler for item type {}. Check supported type handlers",
                command.getPackageUuid(), command.getItemName(), command.getItemType());
            return UpdatePackageReply.failed(command.getPackageUuid(), "Unsupported export package type");
        };
    }
}
