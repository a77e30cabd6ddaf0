/*
 * Holds a name and value pair compared by both fields, so a set can hold two entries with the same
 * name and different values.
 */
package com.galdalor.portal.foundation.domain.conceptual;

import java.util.Objects;

/**
 * One configuration entry of an experience.
 */
public final class ConfigurationProperty {

    private final String name;
    private final String value;

    /**
     * Nothing is checked here: name and value may each be null or empty.
     */
    public ConfigurationProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfigurationProperty)) {
            return false;
        }
        ConfigurationProperty that = (ConfigurationProperty) o;
        // Either field may be null, and null matches only null.
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
