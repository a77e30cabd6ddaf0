package com.galdalor.portal.foundation.business.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Request helpers.
 */
public final class RequestUtils {

    private static final String API_PATH_SETTING = "portal.api-path";

    private RequestUtils() {
    }

    /**
     * @return the root of the portal's API for this request: its context path and the setting {@code portal.api-path}
     */
    public static String getApiRoot(HttpServletRequest request) {
        return request.getContextPath()
            + RequestContextUtils.findWebApplicationContext(request).getEnvironment().getProperty(API_PATH_SETTING);
    }
}
