package com.galdalor.cxp.cache.multitenancy;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.buildingblocks.multitenancy.MultiTenancyConfigurationProperties;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.cxp.cache.AtomicCacheManager;
import com.galdalor.cxp.cache.CacheTestApp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = CacheTestApp.class, properties = {
    "backbase.multi-tenancy.enabled=true",
    "backbase.multi-tenancy.tenants[0].id=t1",
    "cache.regions.default.spec=maximumSize=100",
    "cache.regions.default.autoFlush=false",
    "cache.regions.default.minPollInterval=0s",
    "cache.regions.items@tid(t1).autoFlush=false"})
class TenantAwareCacheTest {

    @Autowired
    AtomicCacheManager cacheManager;

    @Autowired
    CacheTestApp.Items items;

    @Autowired
    MultiTenancyConfigurationProperties tenancy;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void usesTheTenantRegionAndSurvivesAnEmptyTokenTable() {
        TenantContext.setTenant(tenancy.getTenants().get(0));
        try {
            items.find("a");
            assertThat(cacheManager.getCacheNames()).contains("items@tid(t1)").doesNotContain("items");

            jdbc.update("delete from caching");
            assertThat(items.find("a")).isEqualTo("a!");
            assertThat(items.loads()).isEqualTo(2);
        } finally {
            TenantContext.setTenant(null);
        }
    }
}
