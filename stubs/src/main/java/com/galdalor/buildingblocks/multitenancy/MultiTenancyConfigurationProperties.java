// Stands in for an outside library (the maker's multi-tenancy support).
package com.galdalor.buildingblocks.multitenancy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Multi-tenancy settings: whether it is on and which tenants exist.
 */
@ConfigurationProperties(prefix = "backbase.multi-tenancy")
public class MultiTenancyConfigurationProperties {

    private boolean enabled;

    private List<Tenant> tenants = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Tenant> getTenants() {
        return tenants;
    }

    public void setTenants(List<Tenant> tenants) {
        this.tenants = tenants;
    }
}
