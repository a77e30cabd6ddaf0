package com.galdalor.portal.foundation.commons.security;

import com.galdalor.portal.foundation.commons.security.html.HtmlSanitizer;

/**
 * Security beans for code that is not created by Spring.
 */
public final class StaticBeanFactory {

    private static final HtmlSanitizer HTML_SANITIZER = new HtmlSanitizer();

    private StaticBeanFactory() {
    }

    public static HtmlSanitizer getHtmlSanitizer() {
        return HTML_SANITIZER;
    }
}
