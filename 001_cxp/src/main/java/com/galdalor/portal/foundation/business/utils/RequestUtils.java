package com.galdalor.portal.foundation.business.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers.
 */
public final class RequestUtils {

    private static final String API_PATH = "/api";

    private RequestUtils() {
    }

    /**
     * @return the root of the portal's API for this request, under its context path
     */
    public static String getApiRoot(HttpServletRequest request) {
        return request.getContextPath() + API_PATH;
    }
}
