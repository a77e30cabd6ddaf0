/*
 * Resolves the caches of a Spring cache operation, redirecting each named cache to a
 * tenant-specific region when one is configured. For each name it builds the tagged form
 * 'name@tid(id)' from the current tenant. If the cache definition lists that form as a region, it
 * looks up the tagged cache; otherwise it looks up the plain name. Lookups go straight to the
 * CacheManager taken from the delegate.
 */
package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.cxp.cache.CacheDefinition;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.interceptor.CacheOperationInvocationContext;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.cache.interceptor.SimpleCacheResolver;

public class TenantAwareCacheResolver implements CacheResolver {
    private final CacheManager cacheManager;

    private final CacheDefinition cacheDefinition;

    /**
     * Construct a new {@code TenantAwareCacheResolver} using the {@link CacheManager} of the given delegate.
     *
     * @param delegate the delegate cache resolver
     * @param cacheDefinition the cache definition holding the configured regions
     */
    public TenantAwareCacheResolver(CacheResolver delegate, CacheDefinition cacheDefinition) {
        Objects.requireNonNull(delegate);
        // The delegate must be a SimpleCacheResolver. Only its CacheManager is kept, and the
        // delegate is not consulted again.
        this.cacheManager = ((SimpleCacheResolver) delegate).getCacheManager();
        this.cacheDefinition = cacheDefinition;
    }

    @Override
    public final Collection<? extends Cache> resolveCaches(CacheOperationInvocationContext<?> context) {
        // For tenant 00001 and name 'prices', the result is cache 'prices@tid(00001)' if that key
        // is a configured region, and 'prices' otherwise. With no tenant, the name is used
        // unchanged.
        return context.getOperation().getCacheNames().stream()
                .map(cacheName ->
                        isRegionWithTenant(cacheName, TenantContext.getTenant()) ?
                                cacheRegionWithTenant(cacheName, TenantContext.getTenant().get()) : cacheName)
                .map(cacheManager::getCache)
                .collect(Collectors.toList());
    }

    private boolean isRegionWithTenant(final String cacheName, final Optional<Tenant> tenant) {
        // The tenant is checked first, so the tagged name is built and matched only when a tenant
        // is present.
        return tenant.isPresent() && cacheDefinition.getRegions().keySet().contains(cacheRegionWithTenant(cacheName, tenant.get()));
    }

    private String cacheRegionWithTenant(final String cacheName, final Tenant tenant) {
        // This format must match the region keys in the cache definition exactly for a tenant
        // region to be chosen.
        return String.format("%s@tid(%s)", cacheName, tenant.getId());
    }
}
