/*
 * Builds a CacheStatistics from a Caffeine cache's native statistics and estimated size. It
 * returns null when the cache belongs to a tenant other than the current one, and the endpoint
 * drops those null results from its report.
 */
package com.galdalor.cxp.cache.actuate;

import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.github.benmanes.caffeine.cache.stats.CacheStats;

import org.springframework.cache.caffeine.CaffeineCache;

/**
 * A provider for {@link CacheStatistics} from {@link CaffeineCache}s using Caffeine cache
 */
class CaffeineCacheStatisticsProvider {

    CacheStatistics getCacheStatistics(CaffeineCache cache) {
        if (!checkTenantAware(cache.getName())){
            return null;
        }
        CacheStats caffeineStatistics = cache.getNativeCache().stats();
        Long size = cache.getNativeCache().estimatedSize();
        Double hitRatio = null;
        Double missRatio = null;
        // The ratios stay null until at least one request has been counted, so an unused cache
        // reports its size only.
        if (caffeineStatistics.requestCount() > 0) {
            hitRatio = caffeineStatistics.hitRate();
            missRatio = caffeineStatistics.missRate();
        }
        return new CacheStatistics(size, hitRatio, missRatio);
    }

    private boolean checkTenantAware(final String cacheName) {
        // With no tenant in context every cache passes. With a tenant, names without '@' pass as
        // shared, and tagged names pass only if they contain the tenant id. For tenant 00001,
        // 'prices@tid(00001)' and 'prices' pass, but 'prices@tid(00002)' does not.
        return TenantContext.getTenant().map(tenant -> !cacheName.contains("@") || cacheName.contains(tenant.getId())).orElse(true);
    }

}
