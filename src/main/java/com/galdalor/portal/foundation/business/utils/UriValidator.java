package com.galdalor.portal.foundation.business.utils;

import java.util.regex.Pattern;

/**
 * Tells an item URI such as {@code portal:/portals/name} from a bare name.
 */
public final class UriValidator {

    private static final Pattern URI = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.+");

    private UriValidator() {
    }

    public static boolean isUri(String value) {
        return value != null && URI.matcher(value).matches();
    }
}
