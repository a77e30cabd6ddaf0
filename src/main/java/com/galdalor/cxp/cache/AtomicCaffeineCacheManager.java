/*
 * Builds Spring Caffeine caches whose settings come from per-cache spec strings in
 * CacheDefinition, and checks the JDBC token on each getCache lookup to decide whether a cache is
 * stale. When JdbcCacheInvalidator reports a change, the requested cache and every auto-flush
 * region are cleared rather than removed, so later lookups reuse the same cache objects.
 * updateCacheKey writes a new token, which other instances pick up on their next check.
 */
package com.galdalor.cxp.cache;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.github.benmanes.caffeine.cache.Caffeine;

import org.springframework.cache.Cache;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.caffeine.CaffeineCacheManager;

/**
 * Atomic implementation of the Caffeine Cache Manager, see {@link AtomicCacheManager}.
 */
public class AtomicCaffeineCacheManager extends CaffeineCacheManager implements AtomicCacheManager {

    /**
     * Supplies the per-cache Caffeine specs, the auto-flush region list and the enabled flag.
     */
    private final CacheDefinition cacheConfiguration;
    /**
     * Reports whether a cache's token changed and writes new tokens.
     */
    private final JdbcCacheInvalidator jdbcCacheInvalidator;

    private static final Logger LOGGER = LoggerFactory.getLogger(AtomicCaffeineCacheManager.class);

    public AtomicCaffeineCacheManager(CacheDefinition cacheConfiguration, JdbcCacheInvalidator jdbcCacheInvalidator) {
        this.cacheConfiguration = cacheConfiguration;
        this.jdbcCacheInvalidator = jdbcCacheInvalidator;
    }

    @Override
    protected Cache createCaffeineCache(String name) {
        return new CaffeineCache(name, createNativeCaffeineCache(name),
            isAllowNullValues());
    }

    @Override
    protected com.github.benmanes.caffeine.cache.Cache<Object, Object> createNativeCaffeineCache(String name) {
        // spec(name) throws IllegalArgumentException when neither the cache's region nor the
        // default region has a spec, so creating an unconfigured cache fails here; Caffeine.from
        // parses strings such as "maximumSize=1, expireAfterAccess=2m, recordStats".
        String caffeineSpecification = this.cacheConfiguration.spec(name);
        return Caffeine
            .from(caffeineSpecification)
            .build();
    }

    public Cache getCache(String name) {
        // Runs the token check before delegating, so a stale cache is cleared before the caller
        // reads from it.
        invalidateIfRequired(name);
        return super.getCache(name);
    }

    public boolean invalidateIfRequired(String cacheName) {
        if (this.jdbcCacheInvalidator.shouldInvalidate(cacheName)) {
            evict(cacheName);
            evictAutoFlushCaches();
            return true;
        } else {
            return false;
        }
    }

    public void evictAutoFlushCaches() {
        this.cacheConfiguration.autoFlushCaches().forEach(cacheName -> {
            LOGGER.debug("Invalidating {}", cacheName);
            evict(cacheName);
        });
    }

    /**
     * Evicting only clears entries; the cache stays registered under its name.
     */
    public void evict(String cache) {
        clear(cache);
    }

    public void evict() {
        // getCacheNames lists only caches created so far, so names never looked up are skipped.
        getCacheNames().forEach(this::clear);
    }

    @Override
    public void clear(String cache) {
        // The name guard keeps clearing from creating a cache, and super.getCache is used because
        // this class's getCache would re-enter invalidateIfRequired.
        if (getCacheNames().contains(cache)) {
            super.getCache(cache).clear();
        }
    }

    public boolean isEnabled() {
        return this.cacheConfiguration.isEnabled();
    }

    public void updateCacheKey() {
        this.jdbcCacheInvalidator.updateToken();
    }

}
