// Stands in for an outside library (the maker's logging API); delegates to SLF4J.
package com.galdalor.buildingblocks.logging.api;

/**
 * Logger that passes each call on to an SLF4J logger.
 */
public final class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void trace(String message) {
        delegate.trace(message);
    }

    public void debug(String message) {
        delegate.debug(message);
    }

    public void debug(String format, Object argument) {
        delegate.debug(format, argument);
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void info(String message, Throwable throwable) {
        delegate.info(message, throwable);
    }
}
