/*
 * Checks that with cache.enabled=false a cacheable method runs on every call, so two reads of the
 * same key load twice.
 */
package com.galdalor.cxp.cache;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = CacheTestApp.class, properties = "cache.enabled=false")
class CacheDisabledTest {

    @Autowired
    CacheTestApp.Items items;

    @Test
    void cachesNothing() {
        items.find("a");
        items.find("a");
        // Both calls loaded, so nothing was stored between them.
        assertThat(items.loads()).isEqualTo(2);
    }
}
