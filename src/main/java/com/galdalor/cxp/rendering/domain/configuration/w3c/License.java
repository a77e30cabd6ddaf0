package com.galdalor.cxp.rendering.domain.configuration.w3c;

/**
 * In some cases, the author might be required by the publisher to include a specific license, along with the Widget package.
 * In these instances, the author must use a license element whose href attribute contains a URI to the associated license.
 * Example:
 * <br/><br/>
 * <pre>{@code
 * <widget>
 *  <license href="http://example.com/license">License</license>
 * </widget>
 * }</pre>
 */
public final class License {
    /**
     * All values are fixed at declaration, so every instance is identical.
     */
    private final String href = null;
    private final String lang = null;
    private final String value = "";
}
