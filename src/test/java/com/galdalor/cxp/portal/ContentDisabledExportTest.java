/*
 * Checks that, with content management switched off, an experience bundle package lists only the
 * portal and leaves out its content repository. It also checks that asking for shared content
 * makes the package fail. The portal is saved under the server context and the repository under
 * the portal; then create-package commands go through the binder and each update-package reply is
 * read.
 */
package com.galdalor.cxp.portal;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;
import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * Experience bundle manifests of a portal service without content management.
 */
@TestPropertySource(properties = "portal.content.enabled=false")
class ContentDisabledExportTest extends PortalProvisioningTestSupport {

    @Autowired
    private ItemStore store;

    @Test
    void bundleLeavesRepositoriesOutAndFailsOnSharedContent() throws Exception {
        Portal portal = new Portal();
        portal.setName("plain");
        store.save(SERVER_CONTEXT, portal);
        ContentRepository repository = new ContentRepository();
        repository.setName("repo");
        repository.setRepositoryId("plain-repo");
        store.save("plain", repository);

        // With no properties the test expects a successful reply whose manifest holds only
        // "plain", although a repository was saved in that portal.
        JsonNode bundle = createBundle(Map.of());
        assertThat(bundle.get("status").asText()).isEqualTo("SUCCESS");
        assertThat(bundle.at("/manifest/manifestItems").findValuesAsText("itemId")).containsExactly("plain");
        assertThat(createBundle(Map.of("includeSharedContent", "true")).get("detail").asText()).isEqualTo(
            "Failed to create export package: Shared repository does not exist when content management is disabled");
    }

    /**
     * Sends one create-package command for portal "plain" and takes the next update-package reply,
     * so each call consumes exactly one reply.
     */
    private JsonNode createBundle(Map<String, String> properties) throws Exception {
        send(ProvisioningBindings.INPUT_CREATE_PACKAGE, Map.of("packageUuid", PACKAGE_UUID, "portalName", "plain",
            "itemType", "experienceBundle", "properties", properties), bearer());
        return receive(ProvisioningBindings.OUTPUT_UPDATE_PACKAGE_REPLY, JsonNode.class);
    }
}
