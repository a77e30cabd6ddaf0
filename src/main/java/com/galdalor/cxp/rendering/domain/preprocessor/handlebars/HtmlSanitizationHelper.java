package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.galdalor.portal.foundation.business.utils.context.ThreadLocalRequestContext;
import com.galdalor.portal.foundation.commons.security.StaticBeanFactory;
import com.galdalor.portal.foundation.commons.security.html.HtmlSanitizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handlebars helper allowing to apply HTML sanitation on a String.
 * <p>
 * It leverages the HTML sanitation functionality from commons-utils.
 */
public final class HtmlSanitizationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlSanitizationHelper.class);

    private HtmlSanitizationHelper() { }

    /**
     * Custom helper used to apply HTML sanitation to pass value.
     *
     * @param value The value to sanitize
     * @return Sanitized HTML, or an empty String if value is null or not a String
     */
    public static String sanitize(final Object value) {

        String sanitized = "";

        // Null and non-String input only log a warning and render an empty string; they never
        // throw.
        if (value == null) {
            LOGGER.warn("Null parameter given to the HTML sanitization helper. Check how the helper is used inside the hbs page");
        } else if (!(value instanceof String)) {
            LOGGER.warn("Invalid parameter given to the HTML sanitization helper. Expected a string, got {}. Check how the helper is used inside the hbs page", value.getClass().getName());
        } else {
            String text = (String) value;
            HtmlSanitizer sanitizer = StaticBeanFactory.getHtmlSanitizer();
            // The design-mode flag comes from the current thread's request context. That branch
            // returns the design-mode sanitization directly and bypasses the normal sanitizer.
            if (ThreadLocalRequestContext.getContext().isDesignMode()) {
                return sanitizer.sanitizeForDesignMode(text);
            }

            sanitized = sanitizer.sanitize(text);
        }

        return sanitized;
    }
}
