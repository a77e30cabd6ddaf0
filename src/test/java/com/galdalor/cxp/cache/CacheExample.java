package com.galdalor.cxp.cache;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The cache module as a caller uses it, in its auto-configured context on H2: a cached read, a token changed by
 * another node, a write transaction, and the cache endpoint. Run: {@code mvn -B -q test -Dtest=CacheExample}.
 */
@SpringBootTest(classes = CacheTestApp.class, properties = {
    "cache.regions.default.spec=maximumSize=100,recordStats",
    "cache.regions.default.autoFlush=false",
    "cache.regions.default.minPollInterval=0s",
    "management.endpoints.web.exposure.include=cache"})
@AutoConfigureMockMvc
class CacheExample {

    @Autowired
    CacheTestApp.Items items;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    MockMvc mvc;

    @Test
    void printsLoadsTokensAndStatistics() throws Exception {
        items.find("a");
        items.find("a");
        System.out.println("Loads after two reads: " + items.loads());
        jdbc.update("update caching set uuid = ?", "another-node");
        items.find("a");
        System.out.println("Loads after another node changed the token: " + items.loads());

        System.out.println("Token before a write transaction: " + token());
        items.save();
        System.out.println("Token after it: " + token());
        System.out.println("GET /actuator/cache: "
            + mvc.perform(get("/actuator/cache")).andReturn().getResponse().getContentAsString());
    }

    private String token() {
        return jdbc.queryForObject("select uuid from caching", String.class);
    }
}
