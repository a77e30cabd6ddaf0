/*
 * Defines the cache beans used when multi-tenancy is switched on by property. It builds one
 * TenantAwareJdbcCacheInvalidator from the cache definition, the JDBC template and the transaction
 * template, then passes it into the primary AtomicCacheManager. It also registers a primary
 * CachingConfigurer whose resolver maps cache names to tenant-specific regions. The cache
 * definition's enabled flag decides whether the manager caches anything at all; when the flag is
 * off, a no-op manager is returned and the invalidator is not given to it.
 */
package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.multitenancy.MultiTenancyConfigurationProperties;
import com.galdalor.cxp.cache.AtomicCacheManager;
import com.galdalor.cxp.cache.AtomicNoOpCacheManager;
import com.galdalor.cxp.cache.CacheDefinition;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The property must be exactly "true". If it is missing or has any other value, none of these
 * beans is registered.
 */
@ConditionalOnProperty(name = "backbase.multi-tenancy.enabled", havingValue = "true")
@EnableConfigurationProperties(MultiTenancyConfigurationProperties.class)
public class TenantAwareCacheConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantAwareCacheConfig.class);

    /**
     * The invalidator is its own bean, so the tenant-aware manager below receives it by injection
     * instead of building one.
     */
    @Bean
    public TenantAwareJdbcCacheInvalidator tenantAwareJdbcCacheInvalidator(CacheDefinition cacheDefinition,
                                                                           JdbcTemplate jdbcTemplate,
                                                                           TransactionTemplate transactionTemplate) {
        return new TenantAwareJdbcCacheInvalidator(cacheDefinition, jdbcTemplate, transactionTemplate);
    }

    /**
     * Creates a CacheManager that will be considering tenants.
     * Overrides {@link com.galdalor.cxp.cache.CacheConfig} usage.
     * May or may NOT be enabled depending on the cache.enabled property.
     *
     * @param cacheDefinition {@link CacheDefinition}
     * @param tenantAwareJdbcCacheInvalidator              {@link TenantAwareJdbcCacheInvalidator}
     * @return a {@link AtomicCacheManager}
     */
    @Bean
    @Primary
    public AtomicCacheManager atomicCacheManager(
            CacheDefinition cacheDefinition,
            TenantAwareJdbcCacheInvalidator tenantAwareJdbcCacheInvalidator) {

        // Marked @Primary, this manager wins over any other AtomicCacheManager bean when injecting
        // by type. The enabled flag picks between the tenant-aware Caffeine manager and a manager
        // that caches nothing.
        if (cacheDefinition.isEnabled()) {
            LOGGER.info("Cache support is enabled by cache.enabled=true and multi-tenancy=true");
            return new TenantAwareAtomicCaffeineCacheManager(cacheDefinition, tenantAwareJdbcCacheInvalidator);
        } else {
            return new AtomicNoOpCacheManager();
        }
    }

    /**
     * Override behavior from {@link com.galdalor.cxp.cache.CacheConfig} to add tenant awareness.
     *
     * @param cacheManager a CacheManager Bean  {@link org.springframework.cache.caffeine.CaffeineCacheManager}
     * @param cacheDefinition {@link CacheDefinition}
     */
    @Bean
    @ConditionalOnBean(CacheManager.class)
    @Primary
    public CachingConfigurer tenantAwareCacheConfigurer(CacheManager cacheManager, CacheDefinition cacheDefinition) {
        // The configurer is created only when a CacheManager bean exists. It wraps that manager,
        // so cache lookups made through Spring's caching annotations go through the tenant-aware
        // resolver.
        return new TenantAwareCacheConfigurer(cacheManager, cacheDefinition);
    }
}
