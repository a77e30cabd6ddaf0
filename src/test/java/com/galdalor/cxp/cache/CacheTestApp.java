package com.galdalor.cxp.cache;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Import;
import org.springframework.transaction.annotation.Transactional;

/**
 * Boot context of the cache tests: the auto-configuration, an embedded H2 with the portal service's schema,
 * and one service whose reads are cached.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import(CacheTestApp.Items.class)
public class CacheTestApp {

    public static class Items {
        private final AtomicInteger loads = new AtomicInteger();

        public int loads() {
            return loads.get();
        }

        @Cacheable("items")
        public String find(String id) {
            loads.incrementAndGet();
            return id + "!";
        }

        @Transactional
        public void save() {
        }

        @Transactional(readOnly = true)
        public void read() {
        }
    }
}
