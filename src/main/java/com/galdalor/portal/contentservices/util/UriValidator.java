package com.galdalor.portal.contentservices.util;

public final class UriValidator {

    private UriValidator() {
    }

    /**
     * @return whether the value is a URI with a scheme, such as "portal:/portals/demo"; a bare name is not. The
     *     portal's rule, which the portal and the content services share.
     */
    public static boolean isUri(String value) {
        return com.galdalor.portal.foundation.business.utils.UriValidator.isUri(value);
    }
}
