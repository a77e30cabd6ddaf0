package com.galdalor.portal.foundation.integration.resource.util.context;

/**
 * Holds the auth header of the command handled on the current thread, for calls to other services.
 */
public final class ThreadLocalAuthContext {

    private static final ThreadLocal<String> AUTH_HEADER = new ThreadLocal<>();

    private ThreadLocalAuthContext() {
    }

    public static void setAuthHeader(String authHeader) {
        AUTH_HEADER.set(authHeader);
    }

    public static String getAuthHeader() {
        return AUTH_HEADER.get();
    }

    public static void clearAuthHeader() {
        AUTH_HEADER.remove();
    }
}
