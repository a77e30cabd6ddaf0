package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.cxp.cache.AtomicCaffeineCacheManager;
import com.galdalor.cxp.cache.CacheDefinition;

/**
 * This CacheManager makes cache tenant aware.
 *
 * <p>Evaluates the cacheName to decide if the cache can be cleared or not for a tenant</p>
 *
 */
public class TenantAwareAtomicCaffeineCacheManager extends AtomicCaffeineCacheManager {
    public TenantAwareAtomicCaffeineCacheManager(CacheDefinition cacheConfiguration,
                                                 TenantAwareJdbcCacheInvalidator tenantAwareJdbcCacheInvalidator) {
        super(cacheConfiguration, tenantAwareJdbcCacheInvalidator);
    }

    /**
     * Unknown names are ignored. With a tenant set, only names containing that tenant's id are
     * cleared, so shared names are kept; with no tenant, any cache can be cleared.
     */
    @Override
    public void clear(final String cacheName) {
        if (getCacheNames().contains(cacheName)) {
            if (allowClearTenantAware(cacheName)) {
                super.clear(cacheName);
            }
        }
    }

    private boolean allowClearTenantAware(final String cacheName) {
        return TenantContext.getTenant().map(tenant -> cacheName.contains(tenant.getId())).orElse(true);
    }
}
