/*
 * Extends the W3C widget builder with properties, security profile, tags and context item name,
 * which the BackbaseWidgetConfiguration constructor reads straight from these package-private
 * fields. The base builder passed in first carries its values over, and each with method stores
 * its argument as given and returns this for chaining.
 */
package com.galdalor.cxp.rendering.domain.configuration.backbase;

import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfigurationBuilder;

import java.util.Map;

/**
 * This is the builder for the configuration of a W3C Widget, for a full attribute description, see
 * {@link BackbaseWidgetConfiguration} class.
 */
public final class BackbaseWidgetConfigurationBuilder extends W3CWidgetConfigurationBuilder {
    /**
     * Unset fields stay null and reach the configuration's map as null values; maps are held by
     * reference.
     */
    Map<String, Map<String, String>> properties;
    String securityProfile;
    Map<String, Map<String, String>> tags;
    String contextItemName;

    public BackbaseWidgetConfigurationBuilder(final W3CWidgetConfigurationBuilder w3CWidgetConfigurationBuilder) {
        super(w3CWidgetConfigurationBuilder);
    }

    public BackbaseWidgetConfigurationBuilder withProperties(final Map<String, Map<String, String>> properties) {
        this.properties = properties;
        return this;
    }

    public BackbaseWidgetConfigurationBuilder withSecurityProfile(final String securityProfile) {
        this.securityProfile = securityProfile;
        return this;
    }

    public BackbaseWidgetConfigurationBuilder withContextItemName(String contextItemName) {
        this.contextItemName = contextItemName;
        return this;
    }

    public BackbaseWidgetConfigurationBuilder withTags(final Map<String, Map<String, String>> tags) {
        this.tags = tags;
        return this;
    }

    @Override
    public BackbaseWidgetConfiguration build() {
        return new BackbaseWidgetConfiguration(this);
    }

}
