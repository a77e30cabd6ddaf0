// Stands in for an outside library (the maker's multi-tenancy support).
package com.galdalor.buildingblocks.multitenancy;

import java.util.Optional;

/**
 * The tenant of the current thread; whoever handles a request sets it and clears it afterwards.
 */
public final class TenantContext {

    private static final ThreadLocal<Tenant> TENANT = new ThreadLocal<>();

    private TenantContext() {
    }

    public static Optional<Tenant> getTenant() {
        return Optional.ofNullable(TENANT.get());
    }

    /**
     * Sets the current thread's tenant; null clears it.
     */
    public static void setTenant(Tenant tenant) {
        if (tenant == null) {
            TENANT.remove();
        } else {
            TENANT.set(tenant);
        }
    }
}
