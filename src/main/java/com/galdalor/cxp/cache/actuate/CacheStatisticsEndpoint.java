/*
 * Exposes an actuator endpoint that reports statistics for each cache and can clear caches. The
 * read operation walks every cache name of the AtomicCacheManager and asks the
 * CaffeineCacheStatisticsProvider for that cache's figures. It returns the results keyed by cache
 * name. The two delete operations hand eviction to the manager, either for all caches or for one
 * named cache.
 */
package com.galdalor.cxp.cache.actuate;

import com.galdalor.cxp.cache.AtomicCacheManager;
import com.galdalor.cxp.cache.CacheDefinition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.DeleteOperation;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.endpoint.annotation.Selector;
import org.springframework.cache.caffeine.CaffeineCache;

@Endpoint(id = "cache")
class CacheStatisticsEndpoint {
    private final CaffeineCacheStatisticsProvider cacheStatisticsProvider = new CaffeineCacheStatisticsProvider();
    private final AtomicCacheManager cacheManager;
    private final CacheDefinition cacheDefinition;

    CacheStatisticsEndpoint(AtomicCacheManager cacheManager,
        CacheDefinition cacheDefinition) {
        this.cacheManager = cacheManager;
        this.cacheDefinition = cacheDefinition;
    }

    @ReadOperation
    Map<String, CacheStatistics> statistics() {
        // With caching disabled the read returns an empty map without touching the manager, so no
        // cast to CaffeineCache is attempted.
        if (!cacheDefinition.isEnabled()) {
            return Collections.emptyMap();
        }

        Map<String, CacheStatistics> statistics = new HashMap<>();

        cacheManager.getCacheNames().forEach(cacheName -> {
            // Each cache the manager returns is cast to CaffeineCache, so every cache it names
            // must be Caffeine-backed for the read to succeed.
            CaffeineCache cache = (CaffeineCache) cacheManager.getCache(cacheName);
            CacheStatistics cacheStatistics = cacheStatisticsProvider.getCacheStatistics(cache);
            // A null result means the provider filtered this cache out for the current tenant.
            // Such caches are left out of the map rather than mapped to null.
            if (cacheStatistics != null) {
                statistics.put(cacheName, cacheStatistics);
            }
        });

        return statistics;
    }

    @DeleteOperation
    void clearCaches() {
        cacheManager.evict();
    }

    @DeleteOperation
    void clearCache(@Selector String cache) {
        cacheManager.evict(cache);
    }
}
