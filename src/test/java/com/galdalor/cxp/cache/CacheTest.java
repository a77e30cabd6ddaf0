/*
 * Runs the cache auto-configuration on H2 and checks three behaviours. Cached values stay until
 * the token row in the caching table changes. A write transaction replaces that token and empties
 * only the regions with autoFlush. The cache actuator endpoint reports each region's size and
 * ratios, and evicts one region or all of them. The zero poll interval lets a changed token be
 * seen on the next access.
 */
package com.galdalor.cxp.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.Cache;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * recordStats gives the endpoint hit and miss counts to report, and only the pages region flushes
 * on write.
 */
@SpringBootTest(classes = CacheTestApp.class, properties = {
    "cache.regions.default.spec=maximumSize=100,recordStats",
    "cache.regions.default.autoFlush=false",
    "cache.regions.default.minPollInterval=0s",
    "cache.regions.pages.autoFlush=true",
    "management.endpoints.web.exposure.include=cache"})
@AutoConfigureMockMvc
class CacheTest {

    @Autowired
    AtomicCacheManager cacheManager;

    @Autowired
    CacheTestApp.Items items;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    MockMvc mvc;

    @Test
    void keepsValuesUntilAnotherNodeChangesTheToken() {
        // The first call loads and stores "a!", so the second call must be served from the cache
        // with no new load.
        items.find("a");
        int loads = items.loads();
        assertThat(items.find("a")).isEqualTo("a!");
        assertThat(items.loads()).isEqualTo(loads);

        // Writes a foreign token into the shared row, as another node would.
        jdbc.update("update caching set uuid = ?", "another-node");
        // Another cache seeing the change first leaves this one to see it too.
        cacheManager.getCache("other");
        // The token now differs from the one this node last saw, so the entry is dropped and
        // reloaded once, raising loads by exactly one.
        items.find("a");
        assertThat(items.loads()).isEqualTo(loads + 1);
    }

    @Test
    void writeTransactionBumpsTokenAndFlushesAutoFlushCaches() {
        // pages has autoFlush=true from the properties, while items keeps the default false.
        Cache pages = cacheManager.getCache("pages");
        Cache itemCache = cacheManager.getCache("items");
        pages.put("k", "v");
        itemCache.put("k", "v");
        String token = token();

        // A read-only transaction leaves both the token and the pages entry as they were.
        items.read();
        assertThat(token()).isEqualTo(token);
        assertThat(pages.get("k")).isNotNull();

        // A read-write transaction commits a new token and empties pages, yet items keeps its
        // entry because it does not auto-flush.
        items.save();
        assertThat(token()).isNotEqualTo(token);
        assertThat(pages.get("k")).isNull();
        assertThat(itemCache.get("k")).isNotNull();
    }

    @Test
    void endpointReportsAndEvicts() throws Exception {
        // Starts from empty regions so the size counts below are exact.
        mvc.perform(delete("/actuator/cache")).andExpect(status().is2xxSuccessful());
        // The first call misses and stores, the second hits, so items holds one entry and both of
        // its ratios are numbers.
        items.find("s");
        items.find("s");
        cacheManager.getCache("pages").put("k", "v");
        mvc.perform(get("/actuator/cache")).andExpect(status().isOk())
            .andExpect(jsonPath("$.items.size").value(1))
            .andExpect(jsonPath("$.items.hitRatio").isNumber())
            .andExpect(jsonPath("$.items.missRatio").isNumber());

        // Evicting by name clears items only, and pages keeps its one entry.
        mvc.perform(delete("/actuator/cache/items")).andExpect(status().is2xxSuccessful());
        mvc.perform(get("/actuator/cache"))
            .andExpect(jsonPath("$.items.size").value(0))
            .andExpect(jsonPath("$.pages.size").value(1));

        // DELETE without a name clears every region.
        mvc.perform(delete("/actuator/cache")).andExpect(status().is2xxSuccessful());
        mvc.perform(get("/actuator/cache")).andExpect(jsonPath("$.pages.size").value(0));
    }

    // Reads the token row that the cache compares against.
    private String token() {
        return jdbc.queryForObject("select uuid from caching", String.class);
    }
}
