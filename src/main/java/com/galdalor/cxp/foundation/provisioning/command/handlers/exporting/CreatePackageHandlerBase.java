/*
 * Contract for type-specific create-package logic; each implementation returns the Reply that
 * CreatePackageCommandHandler sends.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;

public interface CreatePackageHandlerBase {

        Reply handle(CreatePackageCommand command);
}
