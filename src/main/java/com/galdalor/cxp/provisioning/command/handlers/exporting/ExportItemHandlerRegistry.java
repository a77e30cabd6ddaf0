/*
 * Resolves which export handler should process a given export command.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;

public interface ExportItemHandlerRegistry {

    ExportItemHandler getExportItemHandlerFor(ExportItemCommand command);
}
