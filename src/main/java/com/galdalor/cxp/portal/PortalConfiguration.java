/*
 * Declares the portal beans that the provisioning configuration takes. One JAXB marshaller is
 * bound to the model and rights root classes and is handed to the import bundle factory as its
 * Unmarshaller. The registry service, file system properties, JWT consumer and resource reader are
 * each built from a single portal property. The item, content repository and link business
 * services all share the one ItemStore bean, so they read and write the same items. Spring fills
 * each parameter by type or by property placeholder.
 */
package com.galdalor.cxp.portal;

import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.portal.commons.configuration.FileSystemProperties;
import com.galdalor.portal.commons.configuration.RegistryService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemBusinessServiceImpl;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.business.service.impl.LinkBusinessServiceImpl;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.ContentType;
import com.galdalor.portal.foundation.domain.model.Group;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundleFactory;
import com.galdalor.portal.foundation.integration.resource.impl.RootResourceReader;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * The portal's beans that the provisioning configuration takes.
 */
@Configuration
public class PortalConfiguration {

    /**
     * Reads and writes every root that a package's model.xml or rights.xml holds.
     */
    @Bean
    public Jaxb2Marshaller jaxb2Unmarshaller() {
        // Jaxb2Marshaller implements both Spring OXM Marshaller and Unmarshaller, so
        // filesystemImportBundleFactory can take this bean as its Unmarshaller parameter.
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // An XML root whose class is not in this list cannot be unmarshalled, so a new root type
        // in the package files must be added here.
        marshaller.setClassesToBeBound(Portal.class, Page.class, Container.class, Widget.class, ContentType.class,
            Link.class, ContentRepository.class, Group.class, Groups.class, ExportBundle.class, Rights.class);
        return marshaller;
    }

    @Bean
    public RegistryService registryService(@Value("${portal.provisioning.url}") String provisioningUrl) {
        // The provisioning service's URL is the only input the registry gets.
        return new RegistryService(provisioningUrl);
    }

    @Bean
    public FileSystemProperties fileSystemProperties(@Value("${portal.temp-dir}") File tempDir) {
        // Spring converts the property string to a File; the directory is not created or checked
        // here.
        return new FileSystemProperties(tempDir);
    }

    @Bean
    public InternalJwtConsumer internalJwtConsumer(@Value("${portal.jwt.secret}") String secret) {
        // The secret is the consumer's only input; the provisioning security handler parses
        // forwarded Bearer tokens with this bean.
        return new InternalJwtConsumer(secret);
    }

    @Bean
    public ItemBusinessService<Item> itemBusinessService(ItemStore store) {
        // This bean and the next have the same raw type and differ only in the type argument, so
        // injection points such as ItemBusinessService<ContentRepository> are matched by their
        // generic type.
        return new ItemBusinessServiceImpl<>(store, Item.class);
    }

    @Bean
    public ItemBusinessService<ContentRepository> contentRepositoryBusinessService(ItemStore store) {
        return new ItemBusinessServiceImpl<>(store, ContentRepository.class);
    }

    @Bean
    public LinkBusinessServiceImpl linkBusinessService(ItemStore store) {
        // Declared by its concrete class; it works on the same ItemStore as the item services
        // above.
        return new LinkBusinessServiceImpl(store);
    }

    @Bean
    public FilesystemImportBundleFactory filesystemImportBundleFactory(Unmarshaller jaxb2Unmarshaller) {
        // The parameter name matches the jaxb2Unmarshaller bean method, and that bean is the only
        // Unmarshaller declared in this configuration.
        return new FilesystemImportBundleFactory(jaxb2Unmarshaller);
    }

    @Bean
    public ResourceReader rootResourceReader(@Value("${portal.resource-root}") File root) {
        // Every resource the reader serves is resolved from the directory given by
        // portal.resource-root.
        return new RootResourceReader(root);
    }
}
