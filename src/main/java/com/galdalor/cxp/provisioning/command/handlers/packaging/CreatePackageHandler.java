/*
 * Defines how a create-package command is turned into a package reply, with canHandle telling a
 * registry whether this handler applies.
 */
package com.galdalor.cxp.provisioning.command.handlers.packaging;

import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;

public interface CreatePackageHandler {

    UpdatePackageReply handle(CreatePackageCommand createPackageCommand);

    /**
     * Returns false unless overridden, so the default registry never selects a handler that skips
     * this override.
     */
    default boolean canHandle(CreatePackageCommand command) {
        return false;
    }

}
