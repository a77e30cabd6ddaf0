package com.galdalor.cxp.cache;

import org.springframework.cache.CacheManager;

/**
 * Atomic Cache Manager which is cluster aware.
 * <p>
 * Needs to support:
 * <li>active, polling invalidation, which selectively invalidates caches
 * by selecting the key from a table.
 * <li> Active, synchronous key update on tx commit, which updates the key in that table.
 * <li> Passive, forcing the cache to evict entries.
 */
public interface AtomicCacheManager extends CacheManager {

    /**
     * Checks if selective invalidation should be performed. This is based on either the jdbc token being updated or
     * the check returning nothing. Cluster Aware.
     *
     * @param cacheName the name of the Cache we are checking for invalidation
     * @return true if invalidation was done
     */
    boolean invalidateIfRequired(String cacheName);

    /**
     * Evict caches which are configured to be flushed on tx operations.
     */
    void evictAutoFlushCaches();

    /**
     * Clear/evict cache by name.
     *
     * @param name The name of the cache to be evicted
     */
    void evict(String name);

    /**
     * Clear/evict all caches.
     */
    void evict();

    /**
     * Returns true if the Cache Manager is enabled.
     *
     * @return true if caching is enabled
     */
    boolean isEnabled();

    /**
     * Updates the cache key which signals other instances to invalidate.
     */
    void updateCacheKey();

    /**
     * Clears values of cache with the given name but does not remove the cache (clears the cache).
     *
     * @param cache Name of the cache to be cleared
     */
    void clear(String cache);
}
