/*
 * Holds the "cache" configuration properties: an enabled flag and a map of regions, each a map of
 * string settings, plus built-in defaults for the token SQL and poll interval. Each getter
 * resolves a setting for a cache name by falling back from that cache's region to the "default"
 * region and then to the built-in values; the no-argument forms ask for the "default" name. When
 * multitenancy is enabled, setRegions renames region keys ending in tid plus a tenant id to the
 * name@tid(id) form before storing them.
 */
package com.galdalor.cxp.cache;

import com.galdalor.buildingblocks.multitenancy.MultiTenancyConfigurationProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Cache Properties, connects to cache properties in configuration file
 * <li>cache.regions.myregion.selectKeySql = select uuid from caching
 * <li>cache.regions.myregion.updateKeySql = update caching set uuid = ?
 * <li>cache.regions.myregion.minPollInterval = 5s
 * <li>cache.regions.myregion.spec = maximumSize=1, expireAfterAccess=2m, recordStats
 * <p>
 * Supports multitenancy
 * <li>cache.regions.myregion@tid(42).spec overrides cache.regions.myregion.spec for the specific tenant with id=42
 */
@ConfigurationProperties(prefix = "cache")
public class CacheDefinition {

    /**
     * Region name used as the fallback and by every no-argument getter.
     */
    private static final String DEFAULT = "default";

    /**
     * Parses durations made of the units d, h, m, s and ms in that order, such as "5s" or "1m30s".
     */
    private final PeriodFormatter formatter = new PeriodFormatterBuilder()
        .appendDays()
        .appendSuffix("d")
        .appendHours()
        .appendSuffix("h")
        .appendMinutes()
        .appendSuffix("m")
        .appendSeconds()
        .appendSuffix("s")
        .appendMillis()
        .appendSuffix("ms")
        .toFormatter();

    /**
     * Used both when no default region is configured and as the per-property fallback.
     */
    private final Map<String, String> defaultConfiguration;

    /**
     * Null when no such bean exists, since injection is optional; then region keys are stored
     * unchanged.
     */
    private final MultiTenancyConfigurationProperties multiTenancyProperties;

    /**
     * Keys are region names, values the settings listed under that region; replaced whole by
     * setRegions.
     */
    private Map<String, Map<String, String>> regions = new HashMap<>();

    /**
     * True unless cache.enabled=false is configured.
     */
    private boolean enabled = true;

    public CacheDefinition(
        @Autowired(required = false) MultiTenancyConfigurationProperties multiTenancyProperties
    ) {
        defaultConfiguration = defaultConfiguration();
        this.multiTenancyProperties = multiTenancyProperties;

    }

    private Map<String, String> defaultConfiguration() {
        Map<String, String> defaultConfiguration = new HashMap<>();
        defaultConfiguration.put("selectKeySql", "select uuid from caching");
        defaultConfiguration.put("insertKeySql", "insert into caching (uuid) values (?)");
        defaultConfiguration.put("updateKeySql", "update caching set uuid = ?");
        defaultConfiguration.put("minPollInterval", "5s");
        return defaultConfiguration;
    }


    /**
     * Lookup order is the cache's own region, then the "default" region, then the built-in
     * defaults. A cache with no region of its own takes the whole default region. A missing or
     * blank result throws IllegalArgumentException. "spec" and "autoFlush" have no built-in
     * default, and autoFlush() reads the latter without it.
     */
    private String property(String cacheName, String property) {
        Map<String, String> defaultCache = regions.getOrDefault(DEFAULT, defaultConfiguration);
        String defaultValue = defaultCache.getOrDefault(property, defaultConfiguration.get(property));
        // Example: with regions default={minPollInterval=10s} and users={spec=maximumSize=5},
        // asking for users' minPollInterval falls through to 10s, while asking for orders' spec
        // uses the default region, finds no spec and throws.
        Map<String, String> cacheRegion = regions.getOrDefault(cacheName, defaultCache);
        String propertyValue = cacheRegion.getOrDefault(property, defaultValue);
        // Blank values count as missing, so a property set to spaces also throws.
        if (propertyValue == null || propertyValue.trim().equals("")) {
            throw new IllegalArgumentException(String.format("Property %s for cache %s not found, check cache configuration.", property, cacheName));
        }
        return propertyValue;
    }

    public Duration minPollInterval(String cacheName) {
        Map<String, String> cache = this.regions.get(cacheName);
        // A region's own "invalidation.minPollInterval" key wins over the resolved
        // "minPollInterval"; the default region is not checked for this key.
        if (cache != null && cache.get("invalidation.minPollInterval") != null) {
            String minPollInterval = cache.get("invalidation.minPollInterval");
            // "1m30s" becomes a Duration of 90000 ms.
            return formatter.parsePeriod(minPollInterval).toStandardDuration();
        }

        String minPollInterval = property(cacheName, "minPollInterval");
        return formatter.parsePeriod(minPollInterval).toStandardDuration();
    }

    public Duration minPollInterval() {
        // JdbcCacheInvalidator sizes its poll window from this value, and a zero duration there
        // means checking on every call.
        return minPollInterval(DEFAULT);
    }

    public String selectKeySql (String cacheName) {
        return property(cacheName, "selectKeySql");
    }

    public String selectKeySql() {
        // Token writes use the "default" region's SQL, while per-cache selects can use a region's
        // own query.
        return selectKeySql(DEFAULT);
    }

    public String updateKeySql (String cacheName) {
        return property(cacheName, "updateKeySql");
    }

    public String updateKeySql() {
        return updateKeySql(DEFAULT);
    }

    public String insertKeySql (String cacheName) {
        // Run by the invalidator only when the update statement touched no rows.
        return property(cacheName, "insertKeySql");
    }

    public String insertKeySql() {
        return insertKeySql(DEFAULT);
    }

    public String spec (String cacheName) {
        // No built-in default exists, so every cache needs a spec in its own region or in the
        // default region.
        return property(cacheName, "spec");
    }

    public String spec() {
        return spec(DEFAULT);
    }

    private boolean autoFlush(String cacheName) {
        Map<String, String> defaultCache = regions.getOrDefault(DEFAULT, defaultConfiguration);
        // Bypasses property(), so a missing value reaches Boolean.parseBoolean as null and yields
        // false instead of throwing; only "true" in any letter case enables flushing.
        return Boolean.parseBoolean(regions.getOrDefault(cacheName, defaultCache).getOrDefault("autoFlush", defaultCache.get("autoFlush")));
    }
    /**
     * "autoFlush" is looked up as in property(); a region where it resolves to nothing is not
     * auto-flushed.
     */
    public Set<String> autoFlushCaches() {
        // Only configured region names are tested, "default" included, so a cache with no region
        // of its own is never listed; if the default region sets autoFlush=true, every region
        // lacking the key inherits it.
        return regions.keySet()
            .stream()
            .filter(this::autoFlush)
            .collect(Collectors.toSet());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Setting false switches CacheConfig to the no-op manager.
        this.enabled = enabled;
    }

    public Map<String, Map<String, String>> getRegions() {
        return regions;
    }

    public void setRegions(Map<String, Map<String, String>> regions) {
        // Rewriting happens only when multitenancy is present and enabled; if two keys rewrite to
        // the same name, toMap throws IllegalStateException.
        if (multiTenancyProperties != null && multiTenancyProperties.isEnabled()) {
            this.regions = regions.entrySet().stream().collect(Collectors.toMap(region -> regionKey(region.getKey()), Map.Entry::getValue));
        } else {
            // Stores the bound map itself without copying.
            this.regions = regions;
        }
    }

    private String regionKey(final String key) {

        // Example: for tenant id 42, key "userstid42" has no "@" and ends with "tid42", so it
        // becomes "users@tid(42)"; keys that already contain "@" or match no tenant are kept as
        // they are.
        return multiTenancyProperties.getTenants().stream()
            .filter(tenant -> !key.contains("@") && key.endsWith("tid" + tenant.getId()))
            .findAny()
            .map(tenant -> key.replaceAll("tid" + tenant.getId(), "@tid(" + tenant.getId() + ")"
            )).orElse(key);

    }

}
