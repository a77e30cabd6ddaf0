/*
 * Holds the Provisioning service's base URL, bound from the
 * contentservices.registry.provisioning-url property. Spring converts the property text to a URI,
 * so a malformed value fails bean creation.
 */
package com.galdalor.portal.contentservices.repository.stream;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RegistryConfiguration {

    private final URI provisioningServicesBaseUri;

    public RegistryConfiguration(@Value("${contentservices.registry.provisioning-url}") URI provisioningServicesBaseUri) {
        this.provisioningServicesBaseUri = provisioningServicesBaseUri;
    }

    /**
     * The Provisioning service's URL, which serves package items and takes exported ones.
     */
    public URI provisioningServicesBaseUri() {
        return provisioningServicesBaseUri;
    }
}
