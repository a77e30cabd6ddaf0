package com.galdalor.portal.contentservices.repository.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Carries a command's correlation id through the logging MDC of the thread that handles it, and into the reply.
 */
public final class CorrelationUtils {

    public static final String CORRELATION_ID = "correlation-id";

    private CorrelationUtils() {
    }

    /**
     * Puts the id into the MDC, or removes the previous command's id when there is none.
     */
    public static void updateLoggingCorrelationId(String correlationId) {
        if (correlationId == null) {
            MDC.remove(CORRELATION_ID);
        } else {
            MDC.put(CORRELATION_ID, correlationId);
        }
    }

    /**
     * Writes the MDC's id, if any, into the headers under the same key.
     */
    public static void writeCorrelationIdHeader(Map<String, Object> headers) {
        String correlationId = MDC.get(CORRELATION_ID);
        if (correlationId != null) {
            headers.put(CORRELATION_ID, correlationId);
        }
    }
}
