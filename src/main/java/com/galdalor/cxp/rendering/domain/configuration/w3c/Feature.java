package com.galdalor.cxp.rendering.domain.configuration.w3c;

import java.util.Set;

/**
 * A feature represents a function, API, or class of functionality that the widget user agent is required
 * to provide for the widget to achieve its intended purpose. Example:
 * <br/><br/>
 * <pre>{@code
 * <widget>
 *  <feature name="http://widgets.example.org/read-file" required="true"/>
 *  <feature name="http://example.com/api/geolocation">
 *    <param name="showgps" value="false"/>
 *    <param name="maximumAge" value="3000"/>
 *  </feature>
 * </widget>
 * }</pre>
 */
public final class Feature {
    /**
     * Values are fixed at declaration, so every instance has no name, required set to false and no
     * params.
     */
    private final String name = null;
    private final Boolean required = Boolean.FALSE;
    private final Set<FeatureParam> params = null;
}
