/*
 * Registers the cache statistics endpoint and its web extension when an AtomicCacheManager bean
 * exists and the endpoint is available. It is evaluated after CacheConfig, so the manager bean
 * defined there is visible to the check. CacheDefinition is bound from configuration properties so
 * it can be injected into the endpoint.
 */
package com.galdalor.cxp.cache.actuate;

import com.galdalor.cxp.cache.AtomicCacheManager;
import com.galdalor.cxp.cache.CacheConfig;
import com.galdalor.cxp.cache.CacheDefinition;

import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBean(AtomicCacheManager.class)
@ConditionalOnAvailableEndpoint(endpoint = CacheStatisticsEndpoint.class)
@AutoConfigureAfter(CacheConfig.class)
@EnableConfigurationProperties({CacheDefinition.class})
class CacheStatisticsEndpointAutoConfiguration {

    // ConditionalOnMissingBean lets an application supply its own endpoint bean, in which case
    // this one is skipped.
    @Bean
    @ConditionalOnMissingBean
    CacheStatisticsEndpoint cacheStatisticsEndpoint(AtomicCacheManager cacheManager,
        CacheDefinition cacheDefinition) {
        return new CacheStatisticsEndpoint(cacheManager, cacheDefinition);
    }

    // The web extension is created only once an endpoint bean is present and no other extension
    // bean is defined.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(CacheStatisticsEndpoint.class)
    CacheStatisticsEndpointWebExtension cacheStatisticsEndpointWebExtension() {
        return new CacheStatisticsEndpointWebExtension();
    }
}
