/*
 * Checks the cache with multi-tenancy on. Each tenant gets its own region, named items@tid(id) and
 * configured from the tenant-specific properties, and each tenant region detects token changes on
 * its own. It also shows that an emptied caching table does not break reads. Each test sets the
 * tenant on the thread and resets it in finally, so later tests run without one.
 */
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
    "backbase.multi-tenancy.tenants[1].id=xt1",
    "cache.regions.default.spec=maximumSize=100",
    "cache.regions.default.minPollInterval=0s",
    "cache.regions.items@tid(t1).spec=maximumSize=10",
    "cache.regions.items@tid(xt1).spec=maximumSize=10"})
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
        // The first configured tenant is t1.
        TenantContext.setTenant(tenancy.getTenants().get(0));
        try {
            items.find("a");
            // The call went to the tenant region, and no region without a tenant suffix was
            // created.
            assertThat(cacheManager.getCacheNames()).contains("items@tid(t1)").doesNotContain("items");
            int loads = items.loads();

            // With no token row left, the next read reloads once and still returns the value.
            jdbc.update("delete from caching");
            assertThat(items.find("a")).isEqualTo("a!");
            assertThat(items.loads()).isEqualTo(loads + 1);
        } finally {
            TenantContext.setTenant(null);
        }
    }

    @Test
    void eachTenantSeesATokenChangeInItsOwnRegion() {
        // Starts from one known token so t1's first read records it.
        setToken("first");
        try {
            TenantContext.setTenant(tenancy.getTenants().get(0));
            items.find("b");
            int loads = items.loads();

            // Changes the token before xt1's first read, so xt1 starts from "second" while t1's
            // region last saw "first".
            setToken("second");
            TenantContext.setTenant(tenancy.getTenants().get(1));
            items.find("b");
            assertThat(cacheManager.getCacheNames()).contains("items@tid(xt1)");

            // t1 now sees "second", drops its entry and reloads; together with xt1's first load,
            // that makes two loads.
            TenantContext.setTenant(tenancy.getTenants().get(0));
            items.find("b");
            assertThat(items.loads()).isEqualTo(loads + 2);
        } finally {
            TenantContext.setTenant(null);
        }
    }

    // Replaces all rows so the table holds exactly this one token.
    private void setToken(String token) {
        jdbc.update("delete from caching");
        jdbc.update("insert into caching (uuid) values (?)", token);
    }
}
