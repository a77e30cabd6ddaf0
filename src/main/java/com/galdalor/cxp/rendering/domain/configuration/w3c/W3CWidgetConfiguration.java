package com.galdalor.cxp.rendering.domain.configuration.w3c;

import java.util.Map;
import java.util.Set;

/**
 * Read-only view of a widget's W3C configuration, built as DefaultW3CWidgetConfiguration by
 * W3CWidgetConfigurationBuilder.
 */
public interface W3CWidgetConfiguration {

    /**
     * @return The widget's id.
     */
    String id();

    /**
     * @return The widget's name.
     */
    String name();

    /**
     * @return The widget's view modes.
     */
    String viewmodes();

    /**
     * The content element identifies the "start file" for the widget. It identifies the main file to be called for
     * the widget and, thus, the type of files that the start file may reference at runtime.
     */
    Content content();

    /**
     * Returns the preferences for the widget.
     *
     * @return The widget's preferences.
     */
    Set<Preference> preferences();

    /**
     * Returns the width of the widget.
     *
     * @return The width of the widget.
     */
    Integer width();

    /**
     * Returns the height of the widget.
     *
     * @return The height of the widget.
     */
    Integer height();

    /**
     * @return The widget's language tag.
     */
    String lang();

    /**
     * @return The widget's text direction.
     */
    String dir();

    /**
     * @return The widget's description.
     */
    String description();


    /**
     * Flat key-value form of the configuration. DefaultW3CWidgetConfiguration returns a fresh
     * mutable map on each call, which subclasses extend with more keys.
     */
    Map<String, Object> toMap();
}
