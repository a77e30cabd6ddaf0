package com.galdalor.portal.commons.configuration;

/**
 * Where the portal finds the services it calls.
 */
public class RegistryService {

    private final String provisioningUrl;

    public RegistryService(String provisioningUrl) {
        this.provisioningUrl = provisioningUrl;
    }

    public String getProvisioningUrl() {
        return provisioningUrl;
    }
}
