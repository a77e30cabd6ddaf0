/*
 * Stands in for AtomicCacheManager when caching is off: it keeps NoOpCacheManager's pass-through
 * caches, never invalidates, and ignores every evict, clear and token update.
 */
package com.galdalor.cxp.cache;

import org.springframework.cache.CacheManager;
import org.springframework.cache.support.NoOpCacheManager;

/**
 * No Op Cache Manager if cache is disabled.
 */
public class AtomicNoOpCacheManager extends NoOpCacheManager implements AtomicCacheManager, CacheManager {

    public AtomicNoOpCacheManager() {
        super();
    }

    @Override
    public boolean invalidateIfRequired(String cacheName) {
        return false;
    }

    @Override
    public void evictAutoFlushCaches() {

    }

    @Override
    public void evict(String cacheName) {

    }

    @Override
    public void evict() {

    }

    @Override
    public boolean isEnabled() {
        // Reporting disabled makes TransactionAspect skip flushing after transactions.
        return false;
    }

    @Override
    public void updateCacheKey() {

    }

    @Override
    public void clear(String cache) {

    }
}
