package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;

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
 *   - hour (numeric, 2-digit - javascript API specification)
 *   - minute (numeric, 2-digit - javascript API specification)
 *   - second (numeric, 2-digit - javascript API specification)
 *   - timeZoneName (short and long - javascript API specification)
 */
public final class FormatTimeHelper {

    /**
     * Logger for FormatTimeHelper.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AllowEditHelper.class);

    private static final String SHORT = "short";
    private static final String LONG = "long";
    private static final String NUMERIC = "numeric";
    private static final String TWODIGIT = "2-digit";

    /**
     * Formats time according to details provided in a handlebars template.
     *
     * @param timeObject time to be formatted
     * @param options formatting parameters
     * @return formatted time
     */
    public static String formatTime(final Object timeObject, final Options options) {
        if (timeObject == null) {
            LOGGER.debug("formatTime has a null data parameter");
            return "";
        }

        // Intl is only checked, never read. A missing Intl or locale throws
        // IllegalArgumentException.
        HashMap<String, Object> intl = options.data("Intl");
        Assert.notNull(intl);

        Locale locale = options.data("locale");
        Assert.notNull(locale);

        // Accepts a Date or an ISO local or offset time string. Strings are placed on a fixed day
        // in the system default zone.
        Date date = ConvertUtility.toTime(timeObject);
        // Hash values must be strings, or the assignment throws ClassCastException.
        String hour = options.hash("hour");
        String minute = options.hash("minute");
        String second = options.hash("second");
        String timeZoneName = options.hash("timeZoneName");

        // Invalid values add nothing, so hour and minute set to 2-digit give "HHmm". H selects the
        // 24-hour clock, and ICU orders the fields per locale.
        String skeleton = hourSkeleton(hour) + minuteSkeleton(minute) + secondSkeleton(second)
                + timeZoneNameSkeleton(timeZoneName);
        if (skeleton.isEmpty()) {
            // When no valid option is given, this falls back to hours, minutes and seconds.
            skeleton = "Hms";
        }

        DateFormat df = DateFormat.getInstanceForSkeleton(skeleton, locale);
        // Formatting in the same default zone that parsing used reproduces the input's wall-clock
        // time. Zone names also come from that zone.
        df.setTimeZone(TimeZone.getDefault());
        return df.format(date);
    }

    private static String hourSkeleton(final String hour) {
        if (hour == null) {
            return "";
        }
        switch (hour) {
            case NUMERIC:
                return "H";
            case TWODIGIT:
                return "HH";
            default:
                LOGGER.debug("Invalid value for formatTime - hour option. Only 'numeric' and '2-digit' are allowed");
                return "";
        }
    }

    private static String minuteSkeleton(final String minute) {
        if (minute == null) {
            return "";
        }
        switch (minute) {
            case NUMERIC:
                return "m";
            case TWODIGIT:
                return "mm";
            default:
                LOGGER.debug("Invalid value for formatTime - minute option. Only 'numeric' and '2-digit' are allowed");
                return "";
        }
    }

    private static String secondSkeleton(final String second) {
        if (second == null) {
            return "";
        }
        switch (second) {
            case NUMERIC:
                return "s";
            case TWODIGIT:
                return "ss";
            default:
                LOGGER.debug("Invalid value for formatTime - second option. Only 'numeric' and '2-digit' are allowed");
                return "";
        }
    }

    private static String timeZoneNameSkeleton(final String timeZoneName) {
        if (timeZoneName == null) {
            return "";
        }
        switch (timeZoneName) {
            case SHORT:
                return "z";
            case LONG:
                return "zzzz";
            default:
                LOGGER.debug("Invalid value for formatTime - timeZoneName option. Only 'short' and 'long' are allowed");
                return "";
        }
    }
}
