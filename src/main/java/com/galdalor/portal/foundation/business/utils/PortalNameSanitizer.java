package com.galdalor.portal.foundation.business.utils;

/**
 * Turns a requested portal name into one the portal accepts: trimmed, lower case, and only letters, digits,
 * '-' and '_', other characters becoming '-'.
 */
public final class PortalNameSanitizer {

    private PortalNameSanitizer() {
    }

    public static String apply(String portalName) {
        return portalName.trim().toLowerCase().replaceAll("[^a-z0-9_-]", "-");
    }
}
