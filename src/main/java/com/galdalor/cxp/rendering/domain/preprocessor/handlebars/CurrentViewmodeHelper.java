package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;

import org.apache.commons.lang.StringUtils;

/**
 * This is a helper for retrieving the viewmode the renderer resolves and exposes.
 *
 */
public final class CurrentViewmodeHelper {

    /**
     * This helper returns the first of the viewmodes exposed in the context.
     *
     * @param options handleBars options
     * @return viewmode if available, none otherwise
     */
    public static String currentViewmode(final Options options) {
        String viewModes = (String) options.context.get("viewmodes");
        if (StringUtils.isNotEmpty(viewModes)) {
            // The value is a space-separated list and the first entry wins, so "edit view" gives
            // "edit". A leading space gives an empty result.
            return viewModes.split(" ")[0];
        } else {
            return "none";
        }
    }
}
