package com.galdalor.cxp.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implementation of invalidation strategy polling jdbc.
 * <p>
 * Supports invalidation strategy where an invalidator sql (select key) is executed periodically and compared against
 * a jdbc table. A transaction commit updates the key which triggers a flush.
 */
@Component
public class JdbcCacheInvalidator {

    private static final String POLL_INTERVAL = "POLL_INTERVAL";
    private static final Object CACHE_VALUE = new Object();

    private final Cache<String, Object> pollCache;

    /**
     * Last token each cache has seen; a cache has none until its first check that finds a token.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final JdbcTemplate jdbcTemplate;

    private final CacheDefinition cacheDefinition;

    private final TransactionTemplate transactionTemplate;

    @Autowired
    public JdbcCacheInvalidator(CacheDefinition cacheDefinition,
                                JdbcTemplate jdbcTemplate,
                                TransactionTemplate transactionTemplate) {

        this.cacheDefinition = cacheDefinition;
        this.jdbcTemplate = jdbcTemplate;
        this.transactionTemplate = transactionTemplate;

        // An interval of 0 leaves pollCache null, so every shouldInvalidate queries the database.
        // Otherwise a one-entry cache that expires after the interval acts as a timer; for
        // example, "5s" means at most one query per 5000 ms.
        this.pollCache = cacheDefinition.minPollInterval().getMillis() == 0 ? null :
            Caffeine
                .newBuilder()
                .expireAfterWrite(cacheDefinition.minPollInterval().getMillis(), TimeUnit.MILLISECONDS)
                .initialCapacity(1)
                .maximumSize(1)
                .build();

    }

    public Optional<String> selectToken() {
        return executeSelect(cacheDefinition.selectKeySql());
    }

    public Optional<String> selectToken(String cacheName) {
        return executeSelect(cacheDefinition.selectKeySql(cacheName));
    }

    private Optional<String> executeSelect(String sql) {
        // A scrollable result set lets first() be used. Only the first column of the first row is
        // read, and an empty result gives an empty Optional.
        String key = jdbcTemplate.query((Connection con) -> con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY),
            (resultSet) -> (resultSet.first()) ? resultSet.getString(1) : null
        );
        return Optional.ofNullable(key);
    }

    public String updateToken() {

        // Update and insert run in one transaction. An update count of 0 means no row exists yet,
        // so the insert seeds it. A fresh random UUID differs from every token other instances
        // hold.
        return transactionTemplate.execute(status -> {
            String key = UUID.randomUUID().toString();
            // Uses the default-region SQL, while the check in selectToken(cacheName) uses
            // per-cache SQL.
            int update = jdbcTemplate.update(cacheDefinition.updateKeySql(), key);
            if (update == 0) {
                //  first time inserting
                jdbcTemplate.update(cacheDefinition.insertKeySql(), key);
            }
            return key;
        });

    }

    public boolean shouldInvalidate(String cacheName) {
        if (pollCache == null) {
            // no poll interval, check on every call
            return checkForInvalidation(cacheName);
        } else {
            // One window is shared by all cache names. Only the first call in each window queries;
            // later calls in that window return false, so a token change can go unseen for up to
            // one interval.
            if (pollCache.getIfPresent(POLL_INTERVAL) == null) {
                // minimum interval exceeded first time in the period, check the token
                pollCache.put(POLL_INTERVAL, CACHE_VALUE);
                return checkForInvalidation(cacheName);
            } else {
                // cache hit, with valid poll interval, no invalidation
                return false;
            }
        }
    }

    protected boolean checkForInvalidation(String cacheName) {

        Optional<String> currentToken = selectToken(cacheName);

        // An empty table invalidates on every check without storing a token, until updateToken
        // seeds a row.
        if (!currentToken.isPresent()) {
            // no token found, i.e. first run, invalidate
            return true;
        }

        // invalidate if tokens differ or there was no token set
        String previousToken = tokens.put(cacheName, currentToken.get());

        // A cache's first check after start returns true because its previous token is null.
        return (previousToken == null || !previousToken.equals(currentToken.get()));
    }

}
