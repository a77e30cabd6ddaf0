package com.galdalor.cxp.old.rendering.wrapper;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

import javax.servlet.http.HttpServletResponse;

public final class ThreadLocalResponseWrapperFactory {

    /**
     * Holds the raw response for the current thread between initialize and cleanup.
     */
    private static final ThreadLocal<HttpServletResponse> RESPONSE_TO_WRAP = new ThreadLocal<HttpServletResponse>();

    private ThreadLocalResponseWrapperFactory() {
        // private constructor
    }

    /**
     * Set the HttpServletResponse to wrap in the ThreadLocal
     *
     * @param response http servlet response
     */
    public static void initialize(HttpServletResponse response) {
        // This must run on the same thread that later calls createResponseWrapper. A second call
        // replaces the earlier response.
        RESPONSE_TO_WRAP.set(response);
    }

    /**
     * Remove the HttpServletResponse in the ThreadLocal
     */
    public static void cleanup() {
        // Call when the request ends. Otherwise a pooled thread keeps the previous request's
        // response.
        RESPONSE_TO_WRAP.remove();
    }

    /**
     * Create a new BackbaseHttpServletResponseWrapper out of the HttpServletResponse in the ThreadLocal
     *
     * @return BackbaseHttpServletResponseWrapper
     */
    public static BackbaseHttpServletResponseWrapper createResponseWrapper() {
        final HttpServletResponse responseToWrap = RESPONSE_TO_WRAP.get();
        if (responseToWrap == null) {
            throw new FoundationRuntimeException(
                    "HttpServletResponse is not set on the thread local. The initialize method needs to be "
                            + "called before invoking this method.");
        }

        // Each call returns a new wrapper with its own StringWriter, so output from separate calls
        // never mixes.
        return new BackbaseHttpServletResponseWrapper(responseToWrap);
    }
}
