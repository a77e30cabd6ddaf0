package com.galdalor.portal.contentservices.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriValidator {

    private UriValidator() {
    }

    /**
     * @return whether the value is a URI with a scheme, such as "portal:/portals/demo"; a bare name is not
     */
    public static boolean isUri(String value) {
        try {
            return new URI(value).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
