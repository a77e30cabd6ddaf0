// Stands in for an outside library (the maker's logging API); delegates to SLF4J.
package com.galdalor.buildingblocks.logging.api;

/**
 * Hands out {@link Logger}s backed by SLF4J.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(type));
    }
}
