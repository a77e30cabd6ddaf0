/*
 * Collects widget settings in package-private fields with defaults, then build hands the builder
 * itself to DefaultW3CWidgetConfiguration, which reads those fields. Each with method overwrites
 * one setting and returns this for chaining, and the copy constructor lets a subclass builder
 * start from an existing one. A start file's ending picks its media type.
 */
package com.galdalor.cxp.rendering.domain.configuration.w3c;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.http.MediaType;

public class W3CWidgetConfigurationBuilder {

    /**
     * Maps a start-file ending to its media type; two-part endings such as soy.js are keys of
     * their own, filled only by the static block.
     */
    private static final Map<String, MediaType> supportedMediaTypes = new HashMap<>();

    static {
        supportedMediaTypes.put("html", MediaType.TEXT_HTML);
        supportedMediaTypes.put("hbs", MediaType.parseMediaType("text/x-handlebars-template"));
        supportedMediaTypes.put("handlebars", MediaType.parseMediaType("text/x-handlebars-template"));
        supportedMediaTypes.put("soy.js", MediaType.parseMediaType("application/x-soy"));
        supportedMediaTypes.put("hbs.js", MediaType.parseMediaType("application/x-handlebars-template"));
    }

    /**
     * Height and width default to 0; defaultLocale is the JVM default when the builder is created,
     * and no setter here changes it.
     */
    String id = null;
    String version = "";
    Integer height = 0;
    Integer width = 0;
    String viewmodes = "";
    Locale defaultLocale = Locale.getDefault();
    String name = "";
    String description = "";
    Author author = null;
    License license = null;
    Content content = null;
    Set<Feature> features = null;
    Set<Preference> preferences = null;
    /**
     * lang stays null until withLocale is called, which the configuration reports as an empty
     * string.
     */
    String lang = null;
    String dir = "ltr";

    public W3CWidgetConfigurationBuilder() {
    }

    /**
     * Copies every field by reference, so both builders share the same author, content and
     * collection instances until one is replaced.
     */
    public W3CWidgetConfigurationBuilder(final W3CWidgetConfigurationBuilder w3CWidgetConfigurationBuilder) {
        this.id = w3CWidgetConfigurationBuilder.id;
        this.name = w3CWidgetConfigurationBuilder.name;
        this.version = w3CWidgetConfigurationBuilder.version;
        this.height = w3CWidgetConfigurationBuilder.height;
        this.width = w3CWidgetConfigurationBuilder.width;
        this.viewmodes = w3CWidgetConfigurationBuilder.viewmodes;
        this.defaultLocale = w3CWidgetConfigurationBuilder.defaultLocale;

        this.description = w3CWidgetConfigurationBuilder.description;
        this.author = w3CWidgetConfigurationBuilder.author;
        this.license = w3CWidgetConfigurationBuilder.license;
        this.content = w3CWidgetConfigurationBuilder.content;
        this.features = w3CWidgetConfigurationBuilder.features;
        this.preferences = w3CWidgetConfigurationBuilder.preferences;
        this.lang = w3CWidgetConfigurationBuilder.lang;
        this.dir = w3CWidgetConfigurationBuilder.dir;
    }

    /**
     * Optional. A random UUID is used if not set.
     *
     * @param id the widget id
     * @return this builder
     */
    public W3CWidgetConfigurationBuilder withId(final String id) {
        this.id = id;
        return this;
    }

    public W3CWidgetConfigurationBuilder withName(final String name) {
        this.name = name;
        return this;
    }

    public W3CWidgetConfigurationBuilder withHeight(final Integer height) {
        this.height = height;
        return this;
    }

    public W3CWidgetConfigurationBuilder withWidth(final Integer width) {
        this.width = width;
        return this;
    }

    public W3CWidgetConfigurationBuilder withViewmodes(final String viewmodes) {
        this.viewmodes = viewmodes;
        return this;
    }

    public W3CWidgetConfigurationBuilder withDescription(final String description) {
        this.description = description;
        return this;
    }

    /**
     * Optional. A null locale sets an empty language tag.
     *
     * @param locale the widget locale
     * @return this builder
     */
    public W3CWidgetConfigurationBuilder withLocale(final Locale locale) {
        // A Locale becomes its BCP 47 tag, so Locale.GERMANY gives "de-DE"; only lang is set,
        // never defaultLocale.
        if(locale == null){
            this.lang = "";
        } else {
            this.lang = locale.toLanguageTag();
        }
        return this;
    }

    /**
     * Text direction of the widget, "ltr" by default.
     *
     * @param dir the text direction
     * @return this builder
     */
    public W3CWidgetConfigurationBuilder withDir(final String dir) {
        this.dir = dir;
        return this;
    }

    public W3CWidgetConfigurationBuilder withContent(final String startFilePath) {
        // A null path keeps any content set earlier instead of clearing it.
        if (startFilePath == null) {
            return this;
        }

        MediaType mediaType = guessMediaType(startFilePath);
        this.content = new Content(new Path(startFilePath), mediaType);
        return this;
    }

    private MediaType guessMediaType(final String startFilePath) {
        // The key the path ends with after a dot: "main.hbs" gives "hbs" and "main.hbs.js" gives
        // "hbs.js", while "page.HTML" matches no key and so falls back to text/html.
        String extensionName = supportedMediaTypes.keySet().stream()
            .filter(key -> startFilePath.endsWith("." + key)).findFirst().orElse("");
        // No path can end with two of the keys, so the unordered key set still gives one answer;
        // when no key matches, the fallback is not a key and text/html is used.
        if (supportedMediaTypes.containsKey(extensionName))
            return supportedMediaTypes.get(extensionName);
        return MediaType.TEXT_HTML;

    }

    public W3CWidgetConfigurationBuilder withPreferences(Map<String, String> properties) {
        // Replaces any earlier preferences with a new set, and every entry becomes a read-only
        // Preference; a null map throws NullPointerException.
        this.preferences = new HashSet<>();
        properties.entrySet().forEach(entry -> {
            String name = entry.getKey();
            String value = entry.getValue();
            preferences.add(new Preference(name, value, true));
        });
        return this;
    }

    /**
     * Builds an instance of {@link W3CWidgetConfiguration} with all the defined
     * attributes.
     */
    public W3CWidgetConfiguration build() {
        // Each call builds a new configuration from the fields as they are at that moment.
        return new DefaultW3CWidgetConfiguration(this);
    }

}
