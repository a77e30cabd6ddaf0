/*
 * Chooses the create-package handler that should process a given command.
 */
package com.galdalor.cxp.provisioning.command.handlers.packaging;

import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;

public interface CreatePackageHandlerRegistry {

    CreatePackageHandler getCreatePackageCommandHandlerFor(CreatePackageCommand command);

}
