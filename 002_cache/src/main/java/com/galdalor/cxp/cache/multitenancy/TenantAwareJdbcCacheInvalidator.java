package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.cxp.cache.CacheDefinition;
import com.galdalor.cxp.cache.JdbcCacheInvalidator;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

public class TenantAwareJdbcCacheInvalidator extends JdbcCacheInvalidator {

    /**
     * Holds only the token from the last check, as a single-entry map keyed by that check's tenant
     * id.
     */
    private final AtomicReference<Map<String, String>> token = new AtomicReference<>(null);

    public TenantAwareJdbcCacheInvalidator(
            CacheDefinition cacheDefinition,
            JdbcTemplate jdbcTemplate,
            TransactionTemplate transactionTemplate) {

        super(cacheDefinition, jdbcTemplate, transactionTemplate);
    }

    @Override
    protected boolean checkForInvalidation(String cacheName) {
        Optional<String> currentToken = selectToken(cacheName);
        if (!currentToken.isPresent()) {
            // no token stored for this cache
            return true;
        }

        // check this cache against the token of the current tenant
        Optional<Tenant> tenant = TenantContext.getTenant();
        if (tenant.isPresent()){
            // The atomic swap compares each token with the one stored by the previous check. The
            // first check reports invalidation, as does a changed token for the same tenant;
            // switching to another tenant reports none.
            Map<String, String> previousToken = token.getAndSet(ImmutableMap.of(tenant.get().getId(), currentToken.get()));
            return previousToken == null || previousToken.get(tenant.get().getId()) != null && !previousToken.get(tenant.get().getId()).equals(currentToken.get());
        }
        // With no tenant in context, a stored token never triggers invalidation.
        return false;
    }

}
