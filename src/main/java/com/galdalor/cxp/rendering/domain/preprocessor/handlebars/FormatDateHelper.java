package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;
import com.ibm.icu.text.DateFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * This is an handlebars helper to implement an equivalent of the ECMA-262 international API method
 * "Intl.DateTimeFormat.prototype.format()"
 *
 * Accepts three parameters (all are optional, but at least one of them should be there):
 *   - data to be formatted,
 *   - options with details how to format the data including but not limited to the follwings: locale
 *   - formatOptions, parameters and their values have meanings as in the javascript API specification.
 *
 *   It is important to note that not all options of the javascript API are supported.
 *
 * The "data" parameter is converted to a java.util.Date object. Following parameters (formatOptions)
 * are supported:
 *   - weekday (narrow, short, long  - javascript API specification)
 *   - year (numeric, 2-digit - javascript API specification)
 *   - month (numeric, 2-digit, narrow, short, long - javascript API specification)
 *   - day (numeric, 2-digit - javascript API specification)
 */
public final class FormatDateHelper {

    /**
     * Logger for FormatDateHelper.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AllowEditHelper.class);

    private static final String NARROW = "narrow";
    private static final String SHORT = "short";
    private static final String LONG = "long";
    private static final String NUMERIC = "numeric";
    private static final String TWODIGIT = "2-digit";

    /**
     * Formats date according to details provided in a handlebars template.
     * @param dateObject date to be formatted
     * @param options formatting parameters
     * @return formatted date result
     */
    public static String formatDate(final Object dateObject, final Options options) {
        if (dateObject == null) {
            LOGGER.debug("formatDate has a null data parameter");
            return "";
        }

        // Intl is only checked, never read. A missing Intl or locale makes Assert throw
        // IllegalArgumentException.
        HashMap<String, Object> intl = options.data("Intl");
        Assert.notNull(intl);

        Locale locale = options.data("locale");
        Assert.notNull(locale);

        // Accepts a Date or an ISO date or date-time string. Any other input throws
        // IllegalArgumentException.
        Date date = ConvertUtility.toDate(dateObject);
        // Hash values must be strings, or the assignment throws ClassCastException.
        String weekday = options.hash("weekday");
        String year = options.hash("year");
        String month = options.hash("month");
        String day = options.hash("day");

        // Each option adds its ICU skeleton letters, and invalid values add nothing, so the other
        // fields still format. Weekday short, month long and day numeric give "eeeMMMMd". ICU
        // picks the locale's field order, so the order here does not fix the output.
        String skeleton = weekdaySkeleton(weekday)
                + yearSkeleton(year)
                + monthSkeleton(month)
                + daySkeleton(day);
        if (skeleton.isEmpty()) {
            // When no valid option is given, this falls back to numeric year, month and day.
            skeleton = "yMd";
        }

        DateFormat df = DateFormat.getInstanceForSkeleton(skeleton, locale);
        return df != null ? df.format(date) : "";
    }

    private static String weekdaySkeleton(final String weekday) {
        if (weekday == null) {
            return "";
        }
        // Letter counts select ICU widths: five letters give narrow, three give short and four
        // give long.
        switch (weekday) {
            case NARROW:
                return "eeeee";
            case SHORT:
                return "eee";
            case LONG:
                return "eeee";
            default:
                LOGGER.debug("Invalid value for formatDate - weekday option. Only 'narrow', 'short' and 'long' are allowed");
                return "";
        }
    }

    private static String yearSkeleton(final String year) {
        if (year == null) {
            return "";
        }
        switch (year) {
            case NUMERIC:
                return "y";
            case TWODIGIT:
                return "yy";
            default:
                LOGGER.debug("Invalid value for formatDate - year option. Only 'numeric' and '2-digit' are allowed");
                return "";
        }
    }

    private static String monthSkeleton(final String month) {
        if (month == null) {
            return "";
        }
        // One or two letters give numeric months. Three, four and five letters give short, long
        // and narrow names.
        switch (month) {
            case NUMERIC:
                return "M";
            case TWODIGIT:
                return "MM";
            case NARROW:
                return "MMMMM";
            case SHORT:
                return "MMM";
            case LONG:
                return "MMMM";
            default:
                LOGGER.debug("Invalid value for formatDate - month option. Only 'numeric', 2-digit', " +
                        "'narrow', 'short' and 'long' are allowed");
                return "";
        }
    }

    private static String daySkeleton(final String day) {
        if (day == null) {
            return "";
        }
        switch (day) {
            case NUMERIC:
                return "d";
            case TWODIGIT:
                return "dd";
            default:
                LOGGER.debug("Invalid value for formatDate - day option. Only 'numeric' and '2-digit' are allowed");
                return "";
        }
    }
}
