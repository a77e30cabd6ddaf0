/*
 * Holds a widget's settings copied once from a builder and exposes them through read accessors,
 * filling in defaults for a missing id, language, direction and description. Subclasses extend the
 * map form: toMap builds a fresh HashMap on each call, so an override can add keys to it. Equality
 * and hash code depend only on the id.
 */
package com.galdalor.cxp.rendering.domain.configuration.w3c;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class DefaultW3CWidgetConfiguration implements W3CWidgetConfiguration {

    private final String id;
    private final String lang;
    private final String dir;
    private final String version;
    private final Integer height;
    private final Integer width;
    private final String viewmodes;
    private final Locale defaultLocale;
    private final String name;
    private final String description;
    private final Author author;
    private final License license;
    private final Content content;
    private final Set<Feature> features;
    private final Set<Preference> preferences;

    /**
     * Creates the configuration from a {@link W3CWidgetConfigurationBuilder}.
     *
     * @param builder the builder holding the configuration values
     */
    public DefaultW3CWidgetConfiguration(W3CWidgetConfigurationBuilder builder) {
        // Generate UUID when no id is provided
        if (null == builder.id) {
            // A new random id is drawn on every construction, so two builds from one builder that
            // has no id give unequal configurations.
            this.id = UUID.randomUUID().toString();
        } else {
            this.id = builder.id;
        }
        // Values are taken by reference, so content and the sets are the builder's own instances,
        // not copies.
        this.lang = builder.lang;
        this.dir = builder.dir;
        this.version = builder.version;
        this.height = builder.height;
        this.width = builder.width;
        this.viewmodes = builder.viewmodes;
        this.defaultLocale = builder.defaultLocale;

        this.name = builder.name;
        this.description = builder.description;

        this.author = builder.author;
        this.license = builder.license;
        this.content = builder.content;
        this.features = builder.features;
        this.preferences = builder.preferences;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Content content() {
        return content;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String id() {
        return id;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String name() {
        return name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String viewmodes() {
        return viewmodes;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer width() {
        return width;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer height() {
        return height;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<Preference> preferences() {
        return preferences;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String lang() {
        // The builder leaves lang null unless withLocale was called, so the map then gets an empty
        // string.
        return null == lang ? "" : lang;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String dir() {
        // A builder can still pass null through withDir, which reads back here as "ltr".
        return null == dir ? "ltr" : dir;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String description() {
        return null == description ? "" : description;
    }

    @Override
    public Map<String, Object> toMap() {
        // Version, size, default locale, author, license, content and features are left out of the
        // map; preferences is null when the builder never set them.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id());
        map.put("name", name());
        map.put("preferences", preferences());
        map.put("viewmodes", viewmodes());
        map.put("lang", lang());
        map.put("dir", dir());
        map.put("description", description());
        return map;
    }

    /**
     * Based on Widget identity.
     *
     * @param o the object to compare with
     * @return true if the other configuration has the same id
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check keeps a subclass instance from equalling a base instance with the
        // same id, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultW3CWidgetConfiguration that = (DefaultW3CWidgetConfiguration) o;
        return Objects.equals(id, that.id);
    }

    /**
     * Based on Widget identity.
     *
     * @return hash code of the id
     */
    @Override
    public int hashCode() {
        // Kept in step with equals, so a hash set holds one configuration of a given class per id.
        return Objects.hash(id);
    }
}
