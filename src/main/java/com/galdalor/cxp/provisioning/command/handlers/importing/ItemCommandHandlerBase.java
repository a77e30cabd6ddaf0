package com.galdalor.cxp.provisioning.command.handlers.importing;

import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;

import java.io.File;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Abstract base class for classes handling the actual creation/updating of the item(s).
 */
public abstract class ItemCommandHandlerBase implements ItemCommandHandler, BeanFactoryAware
{
    private static final Logger LOG = LoggerFactory.getLogger(ItemCommandHandlerBase.class);

    private BeanFactory beanFactory;

    /**
     * Processes the item to be imported. The content of this method is quite fixed. Items should implement handleItem()
     *
     * @param command the command to handle
     *
     * @return the ProvisionItemReply to be sent
     */
    @Override
    public ProvisionItemReply handle(ProvisionItemCommand command, String authorizationHeader)
    {
        // The command must carry a provisioned item, since its UUID is read here and again by the
        // steps.
        LOG.trace("handle({}/{})", command.getPackageUuid(), command.getProvisionedItem().getItemUuid());

        ProvisioningSteps provisionSteps = createProvisioningSteps(command);
        // The steps run in a fixed order: download and extract, locate the model file, unmarshal
        // and delegate to handleItem, then build the reply. Once one step fails, the later ones
        // only pass the instance along.
        return provisionSteps.storeItemBytes(authorizationHeader)
                .getItemModel()
                .handleItemModel()
                .getProvisionItemReply();
    }

    /**
     * Processes one item. The retrieved zip file is already extracted.
     *
     * @param  item the unmarshalled item to process,
     * @param itemDirectory The resolved temporary directory containing the bundle to import
     * @param bundleFileName The name of the file pointing to the model.xml
     * @param destinationRepository The name of the repository in which to import the bundle
     * @return an empty Optional if processing was successful, or a fail Optional containing an error message.
     */
    public abstract Optional<String> handleItem(Object item, File itemDirectory, String bundleFileName,
            String destinationRepository);

    @Override
    public void setBeanFactory(BeanFactory beanFactory)
    {
        // The factory is needed by createProvisioningSteps, so handle must not run before Spring
        // has injected it.
        this.beanFactory = beanFactory;
    }

    /**
     * Creates the ProvisioningSteps instance
     *
     * @return the created ProvisioningSteps instance
     */
    private ProvisioningSteps createProvisioningSteps(ProvisionItemCommand command)
    {
        LOG.trace("createProvisioningSteps()");

        // ProvisioningSteps holds per-command state, so each command needs its own instance from
        // this lookup. The bean name must match the configured definition.
        ProvisioningSteps provisioningSteps = (ProvisioningSteps)beanFactory.getBean("provisioningSteps");
        // Both setters must run before any step, because the steps read the handler, the command
        // and the reply set here.
        provisioningSteps.setItemCommandHandlerBase(this);
        provisioningSteps.setProvisionItemCommand(command);
        return provisioningSteps;
    }

}
