package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import java.util.Map;

/**
 * This implements a simple handlebars helper to support reading configuration properties within the template
 * from the {@code cxpConfig} data map.
 */
public final class ConfigHelper implements Helper<String> {

    /**
     * Instance of the ConfigHelper.
     */
    public static final Helper<String> INSTANCE = new ConfigHelper();

    /**
     * Name of the helper.
     */
    public static final String NAME = "getConfig";

    @Override
    public Object apply(final String key, final Options options) {
        // A null key, or a cxpConfig that is missing or not a map, renders as an empty string.
        if (key == null) {
            return "";
        }

        Object cxpConfig = options.data("cxpConfig");

        if (!(cxpConfig instanceof Map)) {
            return "";
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> configMap = (Map<String, Object>) cxpConfig;

        // An unknown key yields whatever the map returns for it, which is null for a plain map
        // rather than "".
        return configMap.get(key);
    }
}
