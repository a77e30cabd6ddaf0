package com.galdalor.cxp.rendering.domain.configuration.backbase;

import com.galdalor.cxp.rendering.domain.configuration.w3c.DefaultW3CWidgetConfiguration;

import java.util.Map;

/**
 * This class represents support of W3C widget spec with Backbase extensions.
 */
public class BackbaseWidgetConfiguration extends DefaultW3CWidgetConfiguration {
    /**
     * These values are held by reference from the builder, not copied.
     */
    private final Map<String, Map<String, String>> properties;
    private final String securityProfile;
    private final Map<String, Map<String, String>> tags;
    private final String contextItemName;

    /**
     * Creates the configuration from a {@link BackbaseWidgetConfigurationBuilder}.
     *
     * @param builder the builder holding the configuration values
     */
    public BackbaseWidgetConfiguration(BackbaseWidgetConfigurationBuilder builder) {
        super(builder);
        this.properties = builder.properties;
        this.securityProfile = builder.securityProfile;
        this.tags = builder.tags;
        this.contextItemName = builder.contextItemName;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // Replaces the W3C Preference set written by super.toMap with the Backbase properties map
        // under the same key.
        map.put("preferences", properties);
        map.put("securityProfile", securityProfile);
        map.put("contextItemName", contextItemName);
        // Same value as "lang", and an empty string when no language is set.
        map.put("locale", lang());
        map.put("tags", tags);
        return map;
    }
}
