package com.galdalor.portal.foundation.commons.security.html;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Removes from HTML what may run script, keeping ordinary markup.
 */
public class HtmlSanitizer {

    public String sanitize(String html) {
        return Jsoup.clean(html, Whitelist.relaxed());
    }

    /**
     * In design mode the attributes that editing relies on stay as well.
     */
    public String sanitizeForDesignMode(String html) {
        return Jsoup.clean(html, Whitelist.relaxed().addAttributes(":all", "class", "id", "style", "contenteditable"));
    }
}
