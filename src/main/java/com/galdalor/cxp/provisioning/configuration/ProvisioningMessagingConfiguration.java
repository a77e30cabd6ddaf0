/*
 * Declares the message-driven provisioning beans: listeners for create-package and export
 * commands, plus the import handlers for repositories, repository templates and content items. The
 * three import handlers share one ProvisionItemCommandHandler built from the SecurityHandler,
 * which the two listeners also take directly. The listeners delegate to the handler registries
 * defined in ProvisioningFactory.
 */
package com.galdalor.cxp.provisioning.configuration;

import com.galdalor.cxp.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ExportItemHandlerRegistry;
import com.galdalor.cxp.provisioning.command.handlers.importing.ContentItemCommandHandler;
import com.galdalor.cxp.provisioning.command.handlers.importing.RepositoryCommandHandler;
import com.galdalor.cxp.provisioning.command.handlers.importing.RepositoryTemplateCommandHandler;
import com.galdalor.cxp.provisioning.command.handlers.packaging.CreatePackageHandlerRegistry;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.cxp.provisioning.repository.RepositoryHelper;
import com.galdalor.cxp.provisioning.service.parser.ItemUriParser;
import com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings;
import com.galdalor.cxp.provisioning.stream.handlers.CreatePackageCommandListener;
import com.galdalor.cxp.provisioning.stream.handlers.ExportItemCommandListener;
import com.galdalor.cxp.provisioning.stream.handlers.ProvisionItemCommandHandler;
import com.galdalor.portal.contentservices.business.contentbundle.ContentBundleFactory;
import com.galdalor.portal.contentservices.business.importer.ImportService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * None of these beans, nor the ProvisioningBindings channels, are created unless
 * contentservices.provisioning.enabled is set to true. A missing property counts as disabled.
 */
@Configuration
@ConditionalOnProperty(prefix = "contentservices", value = "provisioning.enabled", havingValue = "true")
@EnableBinding(ProvisioningBindings.class)
public class ProvisioningMessagingConfiguration {

    @Bean
    public RepositoryCommandHandler repositoryCommandHandler(ProvisionItemCommandHandler provisionItemCommandHandler,
        ProvisioningDao provisioningDao,
        ImportService importService, RepositoryHelper importRepositoryHelper) {

        return new RepositoryCommandHandler(provisionItemCommandHandler, provisioningDao, importService, importRepositoryHelper);
    }

    /**
     * This bean is registered under the name contentItem2CommandHandler, so any lookup by name
     * must use that spelling.
     */
    @Bean
    public ContentItemCommandHandler contentItem2CommandHandler(ProvisionItemCommandHandler provisionItemCommandHandler,
        ImportService importService, ContentBundleFactory contentBundleFactory) {

        return new ContentItemCommandHandler(provisionItemCommandHandler, importService, contentBundleFactory);
    }

    /**
     * A single instance is shared by the three import handlers declared in this class.
     */
    @Bean
    public ProvisionItemCommandHandler provisionItemCommandHandler(SecurityHandler securityHandler) {
        return new ProvisionItemCommandHandler(securityHandler);
    }

    @Bean
    public CreatePackageCommandListener createPackageCommandListener(SecurityHandler securityHandler, CreatePackageHandlerRegistry createPackageHandlerRegistry) {
        return new CreatePackageCommandListener(securityHandler, createPackageHandlerRegistry);
    }

    @Bean
    public ExportItemCommandListener exportItemCommandListener(SecurityHandler securityHandler, ExportItemHandlerRegistry handlerRegistry) {
        return new ExportItemCommandListener(securityHandler, handlerRegistry);
    }

    /**
     * The qualifier selects the repositoryTemplateUriParser bean among the ItemUriParser<String>
     * candidates. The constructor takes the parser last, unlike this method's parameter order.
     */
    @Bean
    public RepositoryTemplateCommandHandler repositoryTemplateCommandHandler(
        @Qualifier("repositoryTemplateUriParser") ItemUriParser<String> itemUriParser,
        ProvisionItemCommandHandler commandHandler, ProvisioningDao provisioningDao, ImportService importService) {

        return new RepositoryTemplateCommandHandler(commandHandler, provisioningDao, importService, itemUriParser);
    }
}
