/*
 * Handles one provision item command with its authorization header and returns the reply to send
 * back.
 */
package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;

public interface ItemCommandHandler {

    ProvisionItemReply handle(ProvisionItemCommand command, String authorizationHeader);

}
