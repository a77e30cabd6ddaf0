/*
 * Converts loosely typed template values into double or java.util.Date for the Handlebars
 * formatting helpers. The date, time and date-time conversions each try two ISO formats in turn,
 * using a private parser that returns null on a parse failure so the next format can be tried.
 * Whatever is parsed is placed in the system default time zone. When nothing matches, the
 * conversion throws IllegalArgumentException.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Conversion utility for handlebars helpers.
 */
public class ConvertUtility {

    private ConvertUtility() {
    }

    /**
     * Convert an object to double.
     */
    public static double toDouble(Object object) {
        // Integer and Double are unboxed directly. A String goes straight to parseDouble, so a
        // malformed string throws NumberFormatException, which is itself an
        // IllegalArgumentException. Any other type is parsed from its toString value, and a
        // failure there is rethrown as IllegalArgumentException.
        if (object instanceof Integer) {
            return (Integer) object;
        }
        if (object instanceof Double) {
            return (Double) object;
        }
        if (object instanceof String) {
            return Double.parseDouble((String) object);
        }
        String toString = object.toString();
        try {
            return Double.parseDouble(toString);
        } catch (NumberFormatException exc) {
            throw new IllegalArgumentException("This object doesn't represent a double");
        }
    }

    /**
     * Tries to parse date from string in ISO_LOCAL_DATE or ISO_LOCAL_DATE_TIME formats.
     */
    public static Date toDate(Object object) {
        ZonedDateTime dateTime;
        // A Date argument is returned as the same instance, with no conversion.
        if (object instanceof Date) {
            return (Date) object;
        }
        if (object instanceof String) {
            // ISO_LOCAL_DATE is tried first. ISO_LOCAL_DATE_TIME is tried only if that fails.
            // Either way, only the date part is kept.
            dateTime = parseDateStringWithFormat((String) object, DateTimeFormatter.ISO_LOCAL_DATE);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
            dateTime = parseDateStringWithFormat((String) object, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
        }
        throw new IllegalArgumentException(
            "This object doesn't represent a date. Use YYYY-MM-DD or YYYY-MM-DDThh:mm:ss format");
    }

    private static ZonedDateTime parseDateStringWithFormat(String s, DateTimeFormatter df) {
        try {
            // With ISO_LOCAL_DATE_TIME, LocalDate.parse keeps only the date, so any parsed time is
            // dropped. For example, "YYYY-MM-DDT08:00:00" ends up at 15:15 on that day in the
            // system zone.
            LocalDate ld = LocalDate.parse(s, df);
            LocalTime lt = LocalTime.of(15, 15);
            return ZonedDateTime.of(ld, lt, ZoneId.systemDefault());
        } catch (DateTimeParseException exc) {
            // Returning null rather than throwing lets the caller fall through to its next format
            // or to its final exception.
            return null;
        }
    }

    /**
     * Tries to parse date from the string in ISO_LOCAL_TIME or ISO_OFFSET_TIME formats.
     */
    public static Date toTime(Object object) {
        ZonedDateTime dateTime;
        if (object instanceof Date) {
            return (Date) object;
        }
        if (object instanceof String) {
            // ISO_LOCAL_TIME accepts "hh:mm:ss", and ISO_OFFSET_TIME then accepts
            // "hh:mm:ss+01:00".
            dateTime = parseTimeStringWithFormat((String) object, DateTimeFormatter.ISO_LOCAL_TIME);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
            dateTime = parseTimeStringWithFormat((String) object, DateTimeFormatter.ISO_OFFSET_TIME);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
        }
        throw new IllegalArgumentException(
                "This object doesn't represent a date. Use hh:mm:ss or hh:mm:ss+mm:ss format");
    }

    private static ZonedDateTime parseTimeStringWithFormat(String s, DateTimeFormatter df) {
        try {
            // LocalTime.parse keeps only the local time, so for "10:15:30+01:00" the offset is
            // discarded. The result is 10:15:30 on a fixed calendar date in the system zone.
            LocalTime lt = LocalTime.parse(s, df);
            LocalDate ld = LocalDate.of(2016, 9, 3);
            return ZonedDateTime.of(ld, lt, ZoneId.systemDefault());
        } catch (DateTimeParseException exc) {
            return null;
        }
    }

    /**
     * Tries to parse date from the string in ISO_LOCAL_DATE_TIME or ISO_OFFSET_DATE_TIME formats.
     */
    public static Date toDateTime(Object object) {
        ZonedDateTime dateTime;
        if (object instanceof Date) {
            return (Date) object;
        }
        if (object instanceof String) {
            // ISO_LOCAL_DATE_TIME is tried before ISO_OFFSET_DATE_TIME. A date-only string matches
            // neither and throws.
            dateTime = parseDateTimeStringWithFormat((String) object, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
            dateTime = parseDateTimeStringWithFormat((String) object, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            if (dateTime != null) {
                return Date.from(dateTime.toInstant());
            }
        }
        throw new IllegalArgumentException(
            "This object doesn't represent a date. Use hh:mm:ss or hh:mm:ss+mm:ss format");
    }

    private static ZonedDateTime parseDateTimeStringWithFormat(String s, DateTimeFormatter df) {
        try {
            // LocalDateTime.parse discards any offset. For example, "...T10:00:00+05:00" becomes
            // 10:00 in the system default zone, not 10:00 at +05:00.
            LocalDateTime ldt = LocalDateTime.parse(s, df);
            return ZonedDateTime.of(ldt, ZoneId.systemDefault());
        } catch (DateTimeParseException exc) {
            return null;
        }
    }
}
