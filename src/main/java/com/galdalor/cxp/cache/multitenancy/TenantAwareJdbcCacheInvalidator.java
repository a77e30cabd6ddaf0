package com.galdalor.cxp.cache.multitenancy;

import com.galdalor.buildingblocks.multitenancy.Tenant;
import com.galdalor.buildingblocks.multitenancy.TenantContext;
import com.galdalor.cxp.cache.CacheDefinition;
import com.galdalor.cxp.cache.JdbcCacheInvalidator;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

public class TenantAwareJdbcCacheInvalidator extends JdbcCacheInvalidator {

    /**
     * Last token seen by each cache of each tenant, keyed by tenant id and then by cache name.
     */
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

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
            // Each token is compared with the one this cache stored at its previous check for the
            // same tenant. The first check reports invalidation, as does a changed token.
            String previousToken = tokens.computeIfAbsent(tenant.get().getId(), id -> new ConcurrentHashMap<>())
                .put(cacheName, currentToken.get());
            return previousToken == null || !previousToken.equals(currentToken.get());
        }
        // With no tenant in context, a stored token never triggers invalidation.
        return false;
    }

}
