/*
 * Looks up a message key in the "messages" map of the template's "Intl" data and returns the
 * value's string form. A null key, a non-map messages entry or an absent key gives "".
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.Assert;

public final class IntlGetHelper {

    public static String intlGet(final String key, final Options options) {

        if (key == null) {
            return "";
        }

        final HashMap<String, Object> intl = options.data("Intl");
        // The "Intl" data must be set on the render; without it this assertion throws instead of
        // returning "".
        Assert.notNull(intl);

        final Object messages = intl.get("messages");

        if (!(messages instanceof Map)) {
            return "";
        }

        final Map messagesMap = (Map) messages;

        if (messagesMap.containsKey(key)) {
            return messagesMap.get(key).toString();
        }

        return "";
    }
}
