/*
 * Processes one export command into a reply; the registry never selects implementations that don't
 * override canHandle.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;

public interface ExportItemHandler {

    Reply handle(ExportItemCommand command, String auth);

    default boolean canHandle(ExportItemCommand command) {
        return false;
    }
}
