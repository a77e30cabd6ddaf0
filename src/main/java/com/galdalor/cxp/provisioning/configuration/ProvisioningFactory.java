/*
 * Spring configuration that wires the provisioning import, export and packaging components. Shared
 * beans such as the ZIP extractor, JAXB unmarshaller and DAO are created once and injected into
 * the helpers and handlers declared here. Spring collects the export and create-package handler
 * beans into lists that feed their registries. A new handler therefore only needs its own bean
 * definition to become selectable.
 */
package com.galdalor.cxp.provisioning.configuration;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.cxp.provisioning.command.handlers.InternalJwtSecurityHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ContentItemExportHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ContentRepositoryExportHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.DefaultExportItemHandlerRegistry;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ExportItemHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ExportItemHandlerRegistry;
import com.galdalor.cxp.provisioning.command.handlers.importing.ProvisioningSteps;
import com.galdalor.cxp.provisioning.command.handlers.packaging.ContentRepositoryPackageHandler;
import com.galdalor.cxp.provisioning.command.handlers.packaging.CreatePackageHandler;
import com.galdalor.cxp.provisioning.command.handlers.packaging.CreatePackageHandlerRegistry;
import com.galdalor.cxp.provisioning.command.handlers.packaging.DefaultCreatePackageHandlerRegistry;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.cxp.provisioning.repository.RepositoryHelper;
import com.galdalor.cxp.provisioning.service.ZipExtractor;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoriesType;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoryType;
import com.galdalor.portal.contentservices.business.exporter.ExportService;
import com.galdalor.portal.contentservices.configuration.CmisConfiguration;
import com.galdalor.portal.contentservices.configuration.FileSystemConfiguration;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.galdalor.portal.contentservices.repository.service.api.ContentApiQueryService;
import com.galdalor.portal.contentservices.repository.stream.RegistryConfiguration;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ProvisioningFactory {

    @Bean
    public ZipExtractor zipExtractor(FileSystemConfiguration fileSystemConfiguration) {
        return new ZipExtractor(fileSystemConfiguration);
    }

    /**
     * The unmarshaller parameter carries the same name as the provisioningJaxb2Unmarshaller bean
     * declared below.
     */
    @Bean
    public RepositoryHelper importRepositoryHelper(ZipExtractor zipExtractor,
        Unmarshaller provisioningJaxb2Unmarshaller) {
        return new RepositoryHelper(zipExtractor, provisioningJaxb2Unmarshaller);
    }

    @Bean
    public InternalJwtSecurityHandler internalJwtSecurityHandler(InternalJwtConsumer internalJwtConsumer) {
        return new InternalJwtSecurityHandler(internalJwtConsumer);
    }

    /**
     * Prototype scope gives each lookup of provisioningSteps a fresh instance. Each instance gets
     * its own ZipExtractor built here rather than the shared zipExtractor bean.
     */
    @Bean(name = "provisioningSteps")
    @Scope("prototype")
    public ProvisioningSteps provisioningSteps(ProvisioningDao provisioningDao,
        Unmarshaller provisioningJaxb2Unmarshaller,
        FileSystemConfiguration fileSystemConfiguration) {
        return new ProvisioningSteps(provisioningDao, provisioningJaxb2Unmarshaller,
            new ZipExtractor(fileSystemConfiguration));
    }

    @Bean
    public ProvisioningDao provisioningDao(RestTemplate restTemplate,
        RegistryConfiguration registryConfiguration) {
        return new ProvisioningDao(restTemplate, registryConfiguration);
    }

    /**
     * The Jaxb2Marshaller is exposed only through its Unmarshaller interface. It is bound to the
     * CMIS repository types and ContentItems, the XML types the provisioning helpers read.
     */
    @Bean(name = "provisioningJaxb2Unmarshaller")
    public Unmarshaller jaxb2Unmarshaller() {
        Jaxb2Marshaller jaxb2Marshaller = new Jaxb2Marshaller();
        jaxb2Marshaller.setClassesToBeBound(
            CmisRepositoryType.class,
            CmisRepositoriesType.class,
            ContentItems.class
        );

        return jaxb2Marshaller;
    }

    /**
     * Spring injects every ExportItemHandler bean in the context, including the two declared
     * below, as the registry's handler list.
     */
    @Bean
    public ExportItemHandlerRegistry exportItemHandlerRegistry(List<ExportItemHandler> exportHandlers) {
        return new DefaultExportItemHandlerRegistry(exportHandlers);
    }

    @Bean
    public ContentRepositoryExportHandler contentRepositoryExportHandler(ProvisioningDao provisioningDao, ExportService exportService, FileSystemConfiguration fileSystemConfiguration) {
        return new ContentRepositoryExportHandler(provisioningDao, exportService, fileSystemConfiguration);
    }

    @Bean
    public ContentItemExportHandler contentItemExportHandler(ProvisioningDao provisioningDao, ContentApiQueryService queryService, ExportService exportService, CmisConfiguration cmisConfiguration, FileSystemConfiguration fileSystemConfiguration) {
        return new ContentItemExportHandler(provisioningDao, queryService, exportService, cmisConfiguration, fileSystemConfiguration);
    }

    /**
     * Receives every CreatePackageHandler bean, such as contentRepositoryPackageHandler. Because
     * the default registry takes the first matching handler, list order decides between handlers
     * that claim the same item type.
     */
    @Bean
    public CreatePackageHandlerRegistry createPackageHandlerRegistry(List<CreatePackageHandler> createPackageHandlers) {
        return new DefaultCreatePackageHandlerRegistry(createPackageHandlers);
    }

    /**
     * Declared with its concrete type, but still collected into the CreatePackageHandler list
     * above because it implements that interface.
     */
    @Bean
    public ContentRepositoryPackageHandler contentRepositoryPackageHandler(RepositoryFactory repositoryFactory) {
        return new ContentRepositoryPackageHandler(repositoryFactory);
    }
}
