package com.galdalor.cxp.rendering.domain.configuration.w3c;

/**
 * Param element is a child of a feature. This element consists of name/value attributes to be given to
 * the widget runtime. Example:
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
 * <br/><br/>
 * Additionally, more than one param element with the same name may be specified. In this case, they should be passed
 * as an array, e.g.:
 * <br/><br/>
 * <pre>{@code
 * <widget>
 * <feature name="http://www.example.com/api/analysis" required="false">
 *   <param name="data" value="/gallery1"/>
 *   <param name="data" value="/gallery2"/>
 * </feature>
 * }</pre>
 */
public final class FeatureParam {
    /**
     * Both values are fixed to null at declaration, and no constructor or setter changes them, so
     * every instance is identical.
     */
    private final String name = null;
    private final String value = null;
}
