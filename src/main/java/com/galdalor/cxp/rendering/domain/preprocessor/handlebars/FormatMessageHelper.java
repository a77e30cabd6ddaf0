package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.Format;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

/**
 * This is an handlebars helper to implement an equivalent of the ICU4J API method
 * "com.ibm.icu.text.MessageFormat.format()"
 *
 * Accepts three parameters (all are optional, but at least one of them should be there):
 *   - message to be formatted,
 *   - options with details how to format the message including but not limited to the following: locale
 *   - formatOptions, the parameters and their values which are used during formatting;
 *     values are converted to the data types expected by the format of the matching argument.
 */
public final class FormatMessageHelper {

    /**
     * Formats message according to details provided in a handlebars template.
     * @param message message to be formatted
     * @param options formatting parameters
     * @return formatted message result
     */
    public static String formatMessage(final String message, final Options options) {
        // Intl is only checked, never read. A missing Intl or locale throws
        // IllegalArgumentException.
        HashMap<String, Object> intl = options.data("Intl");
        Assert.notNull(intl);

        Locale locale = options.data("locale");
        Assert.notNull(locale);

        // The message uses ICU MessageFormat syntax, and a malformed pattern throws
        // IllegalArgumentException.
        MessageFormat formatter = new MessageFormat(message);
        formatter.setLocale(locale);

        // Every named argument in the message needs a hash value. A missing one throws, and the
        // whole message fails.
        Map<String, Object> convertedContext = formatter.getArgumentNames().stream()
                .collect(Collectors.toMap(e -> e, e -> convertToFormatType(options.hash(e), formatter.getFormatByArgumentName(e))));

        return formatter.format(convertedContext);
    }

    private static Object convertToFormatType(final Object o, final Format f) {
        if (o == null) {
            throw new IllegalArgumentException("Cannot convert a null - expecting an object");
        }
        // Best-effort conversion of the argument to the type expected by the Format
        try {
            // An argument with no format, such as {x}, is also tried as a number, so a value "42"
            // is formatted as the number 42.
            if (f == null || f instanceof DecimalFormat || f instanceof RuleBasedNumberFormat) {
                return ConvertUtility.toDouble(o);
            } else if (f instanceof SimpleDateFormat) {
                // Date arguments accept a Date or an ISO date-time string with or without offset.
                return ConvertUtility.toDateTime(o);
            }
        } catch (IllegalArgumentException exc) {
            /* Not convertible - the value is passed on unchanged */
        }
        // Values for other format types, and values that fail conversion, pass through unchanged.
        return o;
    }
}
