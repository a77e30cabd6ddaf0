/*
 * Creates a group from the unmarshalled model.xml. handleItem accepts only a Group and passes it
 * to GroupBusinessService.createGroup. An existing group or bad group data becomes an error
 * message, which the base handle throws as ImportPackageException. A group that already exists
 * therefore gives an error instead of being updated.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationDataException;
import com.galdalor.portal.foundation.commons.exceptions.ItemAlreadyExistsException;
import com.galdalor.portal.foundation.domain.model.Group;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

public class GroupCommandHandler extends AbstractItemImportCommandHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(GroupCommandHandler.class);

    private final GroupBusinessService groupBusinessService;

    public GroupCommandHandler(Unmarshaller unmarshaller,
            GroupBusinessService groupBusinessService) {
        super(unmarshaller);
        this.supportedItemTypes = Collections.singletonList(ProvisionItemTypes.GROUP_TYPE.getItemType());
        this.groupBusinessService = groupBusinessService;
        LOG.trace("initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights rights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem()");
        // Any other model type is returned as an error before the service is called.
        if (!(item instanceof Group)) 
            return Optional.of("Wrong item type in command, found " + item.getClass().getSimpleName() + "instead of Group");
        Group group = (Group) item;
        try{
            // Only these two exceptions become messages; any other exception from createGroup
            // reaches the caller of handleItem.
            groupBusinessService.createGroup(group);
        } catch (ItemAlreadyExistsException e) {
            return Optional.of("Group '" + group.getName() + "' already exists");
        } catch (FoundationDataException e) {
            return Optional.of("Invalid data in group '" + group.getName() + "', message: '" + e.getMessage() + "'");
        }
        return Optional.empty();
    }

}
