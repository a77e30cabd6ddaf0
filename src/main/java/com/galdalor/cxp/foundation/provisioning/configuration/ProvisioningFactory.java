/*
 * Wires the provisioning import and export command handlers, a security handler and the
 * package-loading helpers as Spring beans, active only when portal.provisioning.enabled is true.
 * The same condition gates the component scan of the provisioning package and the stream binding
 * of ProvisioningBindings, so with the flag off none of these channels or handlers exist. Import
 * handlers are built from the JAXB Unmarshaller and business services, and the registry collects
 * every ImportCommandHandler bean before being handed to ProvisionItemCommandHandler. Export
 * handlers are built around CreatePackageCommandHandler or ExportItemCommandHandler taken from the
 * context. Bean names come from the method names, which in several places differ from the class
 * names.
 */
package com.galdalor.cxp.foundation.provisioning.configuration;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.cxp.foundation.provisioning.command.handlers.InternalJwtSecurityHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.CommonExportItemHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.CreatePackageCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExperienceBundleExportHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExperienceCatalogCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExperienceCatalogItemCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExportExperienceBundleCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExportExperienceBundleTemplateCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExportGroupsCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ExportItemCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.GroupsExportHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.ItemWithChildrenExportHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.LinkExportHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.exporting.PageLinkCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.CatalogItemHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ContentRepositoryItemCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ExperienceCatalogItemHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ExperienceConfigurationImportCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.GroupCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.GroupsCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ImportCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ImportCommandHandlerRegistry;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ImportExperienceBundleCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ImportExperienceBundleTemplateCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ItemWithChildrenHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.LinkCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.LinkDeltaCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.MasterPageCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.PortalCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.PortalItemCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.PortalItemDeltaCommandHandler;
import com.galdalor.cxp.foundation.provisioning.command.handlers.importing.ProvisionItemCommandHandler;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.foundation.provisioning.service.ExperienceConfigurationReader;
import com.galdalor.cxp.foundation.provisioning.service.ProvisioningFileManager;
import com.galdalor.cxp.foundation.provisioning.service.ProvisioningPackageLoader;
import com.galdalor.cxp.foundation.provisioning.service.parser.ItemUriParser;
import com.galdalor.cxp.portal.service.composition.LinkManagementService;
import com.galdalor.cxp.portal.service.content.ContentReferencesService;
import com.galdalor.cxp.portal.service.importing.ImportExperienceCatalogItemBusinessService;
import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.cxp.portal.service.importing.ImportLinkBusinessService;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.portal.service.rendering.LinkModelReadingService;
import com.galdalor.cxp.portal.service.rendering.PageModelReadingService;
import com.galdalor.portal.commons.configuration.FileSystemProperties;
import com.galdalor.portal.commons.configuration.RegistryService;
import com.galdalor.portal.foundation.business.process.CatalogItemImportBusinessProcess;
import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.business.process.ImportBusinessProcess;
import com.galdalor.portal.foundation.business.process.PortalCatalogBusinessProcess;
import com.galdalor.portal.foundation.business.process.helper.ImportExportHelper;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundleFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.Unmarshaller;
import org.springframework.web.client.RestTemplate;

/**
 * CXP Configuration for Provisioning service bean factories.
 */
@Configuration
@ConditionalOnProperty(prefix = "portal", name = "provisioning.enabled", havingValue = "true")
@ComponentScan("com.galdalor.cxp.foundation.provisioning")
@EnableBinding(ProvisioningBindings.class)
public class ProvisioningFactory {

    //------------- Importing commands handlers

    @Bean
    public ProvisionItemCommandHandler provisionItemCommandHandler(SecurityHandler securityHandler, ProvisioningBindings
                                                                           provisioningBindings, ProvisioningPackageLoader
                                                                           packageLoader, ProvisioningFileManager manager,
                                                                   ImportCommandHandlerRegistry handlerRegistry) {
        // Builds the entry point for inbound provisioning commands from the security handler, the
        // stream bindings, the handler registry, the package loader and the file manager. The
        // constructor takes the registry before the loader, the reverse of the parameter order
        // here, so keep positions straight when editing.
        return new ProvisionItemCommandHandler(securityHandler, provisioningBindings, handlerRegistry, packageLoader,
                manager);
    }

    /**
     * Every Unmarshaller parameter in this class is named jaxb2Unmarshaller; if the context holds
     * more than one Unmarshaller bean, Spring falls back to matching that parameter name.
     */
    @Bean
    public PortalCommandHandler portalCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                     PortalBusinessService portalBusinessService) {
        return new PortalCommandHandler(jaxb2Unmarshaller, portalBusinessService);
    }

    @Bean
    public PortalItemCommandHandler portalItemCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                             ImportItemBusinessService importItemBusinessService) {
        return new PortalItemCommandHandler(jaxb2Unmarshaller, importItemBusinessService);
    }

    @Bean
    public PortalItemDeltaCommandHandler portalItemDeltaCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                                       ItemBusinessService<Item> itemBusinessService) {
        // ItemBusinessService is generic and Spring matches the type argument, so
        // ItemBusinessService<Item> here, ItemBusinessService<ContentRepository> in the next bean
        // and ItemBusinessService<Link> in the link handlers are resolved as separate injection
        // targets.
        return new PortalItemDeltaCommandHandler(jaxb2Unmarshaller, itemBusinessService);
    }

    @Bean
    public ContentRepositoryItemCommandHandler contentRepositoryItemCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                                                   ItemBusinessService<ContentRepository>
                                                                                           itemBusinessService) {
        return new ContentRepositoryItemCommandHandler(jaxb2Unmarshaller, itemBusinessService);
    }

    @Bean
    public LinkCommandHandler linkCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                 ItemBusinessService<Link> linkItemBusinessService,
                                                 ImportLinkBusinessService importLinkBusinessService) {
        // Both link handlers take the Link-typed item service; this import handler adds
        // ImportLinkBusinessService, while the delta variant below uses LinkManagementService
        // instead.
        return new LinkCommandHandler(jaxb2Unmarshaller, linkItemBusinessService, importLinkBusinessService);
    }

    @Bean
    public LinkDeltaCommandHandler linkDeltaCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                           ItemBusinessService<Link> linkItemBusinessService,
                                                           LinkManagementService linkManagementService) {
        return new LinkDeltaCommandHandler(jaxb2Unmarshaller, linkItemBusinessService, linkManagementService);
    }

    @Bean
    public GroupCommandHandler groupCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                   GroupBusinessService groupBusinessService) {
        // The single-group import handler works through GroupBusinessService, unlike the plural
        // groups handler at the end, which uses ImportBusinessProcess.
        return new GroupCommandHandler(jaxb2Unmarshaller, groupBusinessService);
    }

    @Bean
    public CatalogItemHandler catalogItemHandler(Unmarshaller jaxb2Unmarshaller,
                                                 FilesystemImportBundleFactory importBundleFactory,
                                                 CatalogItemImportBusinessProcess catalogItemImportBusinessProcess,
                                                 ItemBusinessService<Item> itemBusinessService,
                                                 ImportExportHelper importExportHelper) {
        // Catalog item import is the only handler here that takes the filesystem import bundle
        // factory, alongside the catalog import process, the Item-typed service and
        // ImportExportHelper.
        return new CatalogItemHandler(jaxb2Unmarshaller, importBundleFactory, catalogItemImportBusinessProcess,
                itemBusinessService, importExportHelper);
    }

    @Bean
    public ExperienceCatalogItemHandler experienceCatalogItemHandler(Unmarshaller jaxb2Unmarshaller,
                                                                     ImportExperienceCatalogItemBusinessService
                                                                             importService,
                                                                     ItemBusinessService<Item> itemBusinessService) {
        // Experience catalog item import pairs its dedicated import service with the Item-typed
        // item service.
        return new ExperienceCatalogItemHandler(jaxb2Unmarshaller, importService, itemBusinessService);
    }

    /**
     * The bean name is experienceConfigurationItemHandler, not the class name. It depends on the
     * ExperienceConfigurationReader bean defined next, so Spring creates the reader first.
     */
    @Bean
    public ExperienceConfigurationImportCommandHandler experienceConfigurationItemHandler(ExperienceConfigurationReader
                                                                                     experienceConfigurationReader, PortalBusinessService portalBusinessService) {
        return new ExperienceConfigurationImportCommandHandler(experienceConfigurationReader, portalBusinessService);
    }

    @Bean
    public ExperienceConfigurationReader experienceConfigurationReader(ObjectMapper mapper) {
        // The reader is given the shared ObjectMapper bean declared further down rather than
        // building its own.
        return new ExperienceConfigurationReader(mapper);
    }

    //------------- Internal security handler

    @Bean
    public InternalJwtSecurityHandler internalJwtSecurityHandler(InternalJwtConsumer internalJwtConsumer) {
        // provisionItemCommandHandler asks for a SecurityHandler by type, and this bean is a
        // candidate there only if InternalJwtSecurityHandler implements that interface.
        return new InternalJwtSecurityHandler(internalJwtConsumer);
    }
    //------------- Exporting commands handlers

    @Bean
    public PageLinkCommandHandler linkOfPageCommandHandler(CreatePackageCommandHandler createPackageCommandHandler,
                                                           LinkModelReadingService linkModelReadingService,
                                                           PageModelReadingService pageModelReadingService,
                                                           ContentReferencesService contentReferencesService) {
        // The bean name is linkOfPageCommandHandler, not the class name. Like the other
        // command-level export handlers that follow, it is given the shared
        // CreatePackageCommandHandler, here together with the link, page and content-reference
        // services.
        return new PageLinkCommandHandler(createPackageCommandHandler, linkModelReadingService,
                pageModelReadingService, contentReferencesService);
    }

    @Bean
    public ExportExperienceBundleCommandHandler experienceBundleCommandHandler(CreatePackageCommandHandler
                                                                                       createPackageCommandHandler,
                                                                               ItemBusinessService
                                                                                       <ContentRepository> contentRepositoryBusinessService,
                                                                               ItemRawModelReadingService
                                                                                       itemModelService, @Value("${portal.content.enabled}")
                                                                                       boolean contentEnabled) {
        // contentEnabled comes from the placeholder portal.content.enabled, which declares no
        // default, so the property must be set for the context to start. The same flag is injected
        // into the template variant below.
        return new ExportExperienceBundleCommandHandler(createPackageCommandHandler, contentRepositoryBusinessService,
                itemModelService, contentEnabled);
    }

    @Bean
    public ExportExperienceBundleTemplateCommandHandler experienceBundleTemplateCommandHandler(
                                                 @Qualifier("experienceTemplateUriParser") ItemUriParser<String>
                                                         uriParser,
                                                 CreatePackageCommandHandler createPackageCommandHandler,
                                                 ItemBusinessService<ContentRepository>
                                                         contentRepositoryBusinessService,
                                                 ItemRawModelReadingService itemModelService,
                                                 @Value("${portal.content.enabled}")
                                                         boolean contentEnabled) {
        // The template export variant adds the ItemUriParser<String> selected by the
        // experienceTemplateUriParser qualifier. Its constructor takes the raw model service
        // before the content repository service, the reverse of
        // ExportExperienceBundleCommandHandler above.
        return new ExportExperienceBundleTemplateCommandHandler(uriParser, createPackageCommandHandler, itemModelService,
                contentRepositoryBusinessService, contentEnabled);
    }

    @Bean
    public ExportGroupsCommandHandler exportGroupsCommandHandler(
                                                 CreatePackageCommandHandler createPackageCommandHandler) {
        // Group export at command level needs only the shared package creator.
        return new ExportGroupsCommandHandler(createPackageCommandHandler);
    }

    @Bean
    public GroupsExportHandler groupsExportHandler(ProvisioningDao provisioningDao,
                                                   ExportBusinessProcess exportBusinessProcess,
                                                   ExportItemCommandHandler itemCommandHandler) {
        // The per-item export handlers from here on (groups, experience bundle, common item, link
        // and item with children) all take ProvisioningDao and ExportItemCommandHandler.
        // Constructor argument order differs between them, so check each against its constructor
        // rather than against the neighbouring beans.
        return new GroupsExportHandler(provisioningDao, exportBusinessProcess, itemCommandHandler);
    }

    @Bean
    public ExperienceBundleExportHandler experienceBundleExportHandler(ExportBusinessProcess exportService,
                                                                       ProvisioningDao provisioningDao,
                                                                       ExportItemCommandHandler itemCommandHandler) {
        return new ExperienceBundleExportHandler(exportService, provisioningDao, itemCommandHandler);
    }

    @Bean
    public ExperienceCatalogCommandHandler experienceCatalogCommandHandler(
                                                           CreatePackageCommandHandler createPackageCommandHandler,
                                                           ItemRawModelReadingService rawModelReadingService) {
        // Catalog export is given the raw model reading service, while the catalog item export
        // below goes through PortalCatalogBusinessProcess.
        return new ExperienceCatalogCommandHandler(createPackageCommandHandler, rawModelReadingService);
    }

    @Bean
    public ExperienceCatalogItemCommandHandler experienceCatalogItemCommandHandler(
                                                 CreatePackageCommandHandler createPackageCommandHandler,
                                                 PortalCatalogBusinessProcess catalogBusinessProcess) {
        return new ExperienceCatalogItemCommandHandler(createPackageCommandHandler, catalogBusinessProcess);
    }

    @Bean
    public CommonExportItemHandler commonExportItemHandler(ExportItemCommandHandler exportItemCommandHandler,
                                                           ProvisioningDao provisioningDao,
                                                           ExportBusinessProcess exportService) {
        return new CommonExportItemHandler(exportItemCommandHandler, provisioningDao, exportService);
    }

    @Bean
    public LinkExportHandler linkExportHandler(ExportItemCommandHandler exportItemCommandHandler,
                                               ProvisioningDao provisioningDao,
                                               ExportBusinessProcess exportService) {
        // The common and link export handlers take identical dependencies in identical order.
        return new LinkExportHandler(exportItemCommandHandler, provisioningDao, exportService);
    }

    @Bean
    public MasterPageCommandHandler masterPageCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                             ImportItemBusinessService importItemBusinessService) {
        // Master pages are imported with the same Unmarshaller and ImportItemBusinessService pair
        // as portalItemCommandHandler.
        return new MasterPageCommandHandler(jaxb2Unmarshaller, importItemBusinessService);
    }
    @Bean
    public ObjectMapper objectMapper() {
        // A default ObjectMapper with no modules or feature changes. It is injected by type into
        // the configuration reader and both item-with-children handlers. Spring Boot's Jackson
        // auto-configuration steps back when an ObjectMapper bean exists, so while provisioning is
        // enabled this plain instance takes its place.
        return new ObjectMapper();
    }
    @Bean
    public ItemWithChildrenExportHandler itemWithChildrenExportHandler(ExportItemCommandHandler exportItemCommandHandler,
                                                               ProvisioningDao provisioningDao,
                                                               ObjectMapper objectMapper,
                                                               ItemRawModelReadingService itemRawModelReadingService,
                                                                       FileSystemProperties fileSystemProperties)  {
                                                               
        // Export of items with children additionally takes the shared ObjectMapper and
        // FileSystemProperties. It is the only export handler here that needs filesystem settings.
        return new ItemWithChildrenExportHandler(exportItemCommandHandler, provisioningDao, objectMapper
                , itemRawModelReadingService,fileSystemProperties);
    }

    @Bean
    public ItemWithChildrenHandler itemWithChildrenHandler(ImportItemBusinessService service, ObjectMapper mapper) {
        // The import counterpart needs only ImportItemBusinessService and the same ObjectMapper,
        // with no Unmarshaller.
        return new ItemWithChildrenHandler(service, mapper);
    }


    @Bean(name = "provisioningRestTemplate")
    @LoadBalanced
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public ProvisioningPackageLoader packageLoader(@Qualifier("provisioningRestTemplate") RestTemplate restTemplate,
                                                   RegistryService registryService) {
        // The qualifier keeps the loader on the load-balanced template even if other RestTemplate
        // beans are present.
        return new ProvisioningPackageLoader(restTemplate, registryService);
    }

    @Bean
    public ProvisioningFileManager provisioningPackageManager() {
        // The bean name is provisioningPackageManager even though the class is
        // ProvisioningFileManager. It takes no dependencies.
        return new ProvisioningFileManager();
    }

    @Bean
    public ImportCommandHandlerRegistry packageHandlerRegistry(List<ImportCommandHandler> packageHandlers) {
        // Spring fills the list with every bean in the context assignable to ImportCommandHandler.
        // A new import handler therefore joins the registry by being declared as a bean of an
        // implementing type. The bean name is packageHandlerRegistry.
        return new ImportCommandHandlerRegistry(packageHandlers);
    }

    @Bean
    public ImportExperienceBundleCommandHandler importExperienceBundleCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                                       ImportBusinessProcess importBusinessProcess) {
        // Experience bundle import goes through ImportBusinessProcess, the same process the plural
        // groups handler uses at the end.
        return new ImportExperienceBundleCommandHandler(jaxb2Unmarshaller, importBusinessProcess);
    }

    @Bean
    public ImportExperienceBundleTemplateCommandHandler importExperienceBundleTemplateCommandHandler(
                                        @Qualifier("experienceTemplateUriParser") ItemUriParser<String> uriParser,
                                        Unmarshaller jaxb2Unmarshaller,
                                        ImportExperienceBundleCommandHandler importExperienceBundleCommandHandler,
                                        ImportExportHelper importExportHelper,
                                        ItemRawModelReadingService itemRawModelReadingService) {
        // The template import takes the bundle import handler bean above, so Spring builds that
        // handler first. The qualified uriParser comes first in this method's parameters but is
        // passed last to the constructor.
        return new ImportExperienceBundleTemplateCommandHandler(jaxb2Unmarshaller,
                importExperienceBundleCommandHandler, importExportHelper,
                itemRawModelReadingService, uriParser);
    }

    @Bean
    public GroupsCommandHandler groupsCommandHandler(Unmarshaller jaxb2Unmarshaller,
                                                     ImportBusinessProcess importBusinessProcess) {
        // The plural groups handler imports through ImportBusinessProcess rather than the
        // GroupBusinessService used by the single-group handler.
        return new GroupsCommandHandler(jaxb2Unmarshaller, importBusinessProcess);
    }
}
