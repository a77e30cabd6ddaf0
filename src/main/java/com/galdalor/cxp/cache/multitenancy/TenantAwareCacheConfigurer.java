package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.cxp.cache.CacheDefinition;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.cache.interceptor.SimpleCacheResolver;

/**
 * {@link org.springframework.cache.annotation.CachingConfigurer} implementation that aims to wrap function calls in
 * a tenant aware manner.
 * Adds trailing tenant id information to the cacheName:
 * ex: cacheName@tid(00001)
 */
public class TenantAwareCacheConfigurer extends CachingConfigurerSupport {
    private final CacheManager cacheManager;

    private final CacheDefinition cacheDefinition;

    /**
     * Only stores its collaborators; nothing is resolved until cacheResolver is called.
     */
    public TenantAwareCacheConfigurer(CacheManager cacheManager, CacheDefinition cacheDefinition) {
        this.cacheManager = cacheManager;
        this.cacheDefinition = cacheDefinition;
    }

    @Override
    public CacheResolver cacheResolver() {
        // A new resolver is built on every call. It must wrap a SimpleCacheResolver because
        // TenantAwareCacheResolver casts its delegate to that type.
        return new TenantAwareCacheResolver(new SimpleCacheResolver(cacheManager), cacheDefinition);
    }
}
