/*
 * Imports a groups item from a provisioning command. The constructor registers the groups item
 * type as the only supported type. handleItem checks the item's class, passes it to the import
 * business process and reports the outcome as an optional message.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.business.process.ImportBusinessProcess;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

public class GroupsCommandHandler extends AbstractItemImportCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GroupsCommandHandler.class);
    private final ImportBusinessProcess importBusinessProcess;

    public GroupsCommandHandler(Unmarshaller unmarshaller, ImportBusinessProcess importBusinessProcess) {
        super(unmarshaller);
        this.importBusinessProcess = importBusinessProcess;
        // A single-element list, so this handler claims exactly one item type.
        supportedItemTypes = Collections.singletonList(ProvisionItemTypes.GROUPS_TYPE.getItemType());
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");
        // An item of any other class is rejected with a message, and nothing is imported.
        if (!(item instanceof Groups)) {
            return Optional.of("Wrong item type in command, actual type is: " + item.getClass().getSimpleName());
        }

        try {
            importBusinessProcess.importGroups((Groups) item);
        } catch (ImportException e) {
            // The error is logged with the exception and its message is returned; exceptions other
            // than ImportException reach the caller.
            LOG.error("Import of groups failed. Check portal logs", e);
            return Optional.of("Import of groups failed: " + e.getMessage());
        }
        // Empty means the groups were imported without error.
        return Optional.empty();
    }
}
