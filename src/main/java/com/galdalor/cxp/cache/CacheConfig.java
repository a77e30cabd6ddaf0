/*
 * Wires the caching beans: JDBC and transaction helpers unless the application defines its own,
 * the token-based invalidator, the AtomicCacheManager chosen by cache.enabled, and the aspect that
 * flushes caches after write transactions. The invalidator and atomic manager are created only
 * when no MultiTenancyConfigurationProperties bean exists; TenantAwareCacheConfig is imported
 * alongside. Caching advice gets the highest precedence, so it wraps other advice on the same
 * method. cacheManager then exposes whichever AtomicCacheManager is present.
 */
package com.galdalor.cxp.cache;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.buildingblocks.multitenancy.MultiTenancyConfigurationProperties;
import com.galdalor.cxp.cache.multitenancy.TenantAwareCacheConfig;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.Ordered;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Configuration class for loading caching.
 * <p>
 * Loads some required beans and Aspects for caching.
 */
@Configuration
@EnableCaching(order=Ordered.HIGHEST_PRECEDENCE)
@EnableConfigurationProperties(CacheDefinition.class)
@Import(TenantAwareCacheConfig.class)
@EnableAspectJAutoProxy
public class CacheConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheConfig.class);

    /**
     * Each of these three helpers backs off when a bean of the same type already exists, and the
     * template below wraps whichever transaction manager ends up in the context.
     */
    @Bean
    @ConditionalOnMissingBean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean
    @ConditionalOnMissingBean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // Binds transactions to the same DataSource the JdbcTemplate uses, so token updates run
        // inside these transactions.
        DataSourceTransactionManager dataSourceTransactionManager = new DataSourceTransactionManager();
        dataSourceTransactionManager.setDataSource(dataSource);
        return dataSourceTransactionManager;
    }

    @Bean
    @ConditionalOnMissingBean
    public TransactionTemplate transactionTemplate(PlatformTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }

    /**
     * Skipped under multitenancy; the transaction template lets updateToken run its
     * update-then-insert as one transaction.
     */
    @Bean
    @ConditionalOnMissingBean(MultiTenancyConfigurationProperties.class)
    public JdbcCacheInvalidator jdbcCacheInvalidator(CacheDefinition cacheDefinition, JdbcTemplate jdbcTemplate,
                                                     TransactionTemplate transactionTemplate) {
        return new JdbcCacheInvalidator(cacheDefinition, jdbcTemplate, transactionTemplate);
    }

    @Bean
    public TransactionAspect transactionAspect(AtomicCacheManager atomicCacheManager) {
        return new TransactionAspect(atomicCacheManager);
    }

    @Bean
    @ConditionalOnMissingBean(MultiTenancyConfigurationProperties.class)
    @Primary
    public AtomicCacheManager atomicCacheManager(CacheDefinition cacheDefinition, JdbcCacheInvalidator jdbcCacheInvalidator) {
        if (cacheDefinition.isEnabled()) {
            LOGGER.info("Cache support is enabled by cache.enabled=true");
            return new AtomicCaffeineCacheManager(cacheDefinition, jdbcCacheInvalidator);
        } else {
            // Disabled caching still yields an AtomicCacheManager, so the aspect and cacheManager
            // have something to inject.
            return new AtomicNoOpCacheManager();
        }
    }

    @Bean
    public CacheManager cacheManager(Optional<AtomicCacheManager> atomicCacheManager){
        if (atomicCacheManager.isPresent()) {
            return atomicCacheManager.get();
        }else
            return new AtomicNoOpCacheManager();
    }

}
