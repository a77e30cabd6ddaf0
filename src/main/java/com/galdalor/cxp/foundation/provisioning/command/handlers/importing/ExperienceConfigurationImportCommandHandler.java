/*
 * Applies experience configurations to portals without using the abstract base. handle reads the
 * configurations from the item directory through ExperienceConfigurationReader rather than from
 * model.xml and rights.xml. It passes the whole list to PortalBusinessService in one call and
 * answers with a SUCCESS reply. A portal that cannot be found aborts the import with
 * ImportPackageException.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.service.ExperienceConfigurationReader;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ExperienceConfiguration;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExperienceConfigurationImportCommandHandler implements ImportCommandHandler 
{
    private static final Logger LOG = LoggerFactory.getLogger(ExperienceCatalogItemHandler.class);

    private final ExperienceConfigurationReader configurationReader;
    private final PortalBusinessService portalBusinessService;
    /**
     * A single type rather than a list, fixed to the configuration type in the constructor.
     */
    private final String supportedItemType;

    public ExperienceConfigurationImportCommandHandler(
            ExperienceConfigurationReader configurationReader,
            PortalBusinessService portalBusinessService) {
        this.configurationReader = configurationReader;
        this.portalBusinessService = portalBusinessService;
        this.supportedItemType = ProvisionItemTypes.CONFIGURATION.getItemType();
        LOG.trace("Initialized");
    }

    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, File itemBaseDirectory) {
        List<ExperienceConfiguration> experienceConfigurations = configurationReader.read(itemBaseDirectory);
        try {
            // ItemNotFoundException is rethrown as ImportPackageException with only its message,
            // the same unchecked failure the base class raises, so no reply is built.
            portalBusinessService.updateConfigurationForPortals(experienceConfigurations);
        } catch (ItemNotFoundException e) {
            LOG.error("Error updating portal. Check item model.", e);
            throw new ImportPackageException(e.getMessage());
        }
        return reply(command);
    }

    @Override
    public boolean supports(ProvisionItemCommand command) {
        // equals is called on the fixed type, so a command whose item type is null gives false
        // rather than an exception.
        return this.supportedItemType.equals(command.getProvisionedItem().getItemType());
    }

    /**
     * Builds the same SUCCESS reply that the base handle builds, copying details from the command
     * through ProvisionItemReply.from.
     */
    private ProvisionItemReply reply(ProvisionItemCommand command) {
        ProvisionItemReply provisionItemReply = ProvisionItemReply.from(command);
        provisionItemReply.setStatus(Reply.Status.SUCCESS);
        return provisionItemReply;
    }

}
