/*
 * Contract for import handlers: supports decides whether a handler accepts a provisioning command,
 * and handle turns that command into a reply.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;

import java.io.File;

public interface ImportCommandHandler {
    ProvisionItemReply handle(ProvisionItemCommand command, File itemBaseDirectory);
    boolean supports(ProvisionItemCommand command);
}
