/*
 * Pairs an experience name with its configuration properties in final fields, compared by value so
 * that two instances with the same name and equal sets match.
 */
package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.ConfigurationProperty;

import java.util.Objects;
import java.util.Set;

/**
 * The configuration properties of one experience (portal), by its name.
 */
public final class ExperienceConfiguration {

    private final String name;
    private final Set<ConfigurationProperty> configurationProperties;

    public ExperienceConfiguration(String name, Set<ConfigurationProperty> configurationProperties) {
        this.name = name;
        // The set is stored as passed, not copied, so later changes to it show here and alter
        // equals and hashCode, which matters while this object sits in a hash set.
        this.configurationProperties = configurationProperties;
    }

    public String getName() {
        return name;
    }

    public Set<ConfigurationProperty> getConfigurationProperties() {
        return configurationProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExperienceConfiguration)) {
            return false;
        }
        ExperienceConfiguration that = (ExperienceConfiguration) o;
        // Set equality compares contents, so sets of different classes holding equal properties
        // still match; a null name or set matches only null.
        return Objects.equals(name, that.name) && Objects.equals(configurationProperties, that.configurationProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, configurationProperties);
    }
}
