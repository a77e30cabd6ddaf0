package com.galdalor.portal.foundation.integration.resource;

import java.io.IOException;

/**
 * Reads the portal's static resources.
 */
public interface ResourceReader {

    /**
     * @throws IOException when the resource is absent or cannot be read
     */
    String readAsString(CanonicalPath path) throws IOException;
}
