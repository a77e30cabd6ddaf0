package com.galdalor.portal.foundation.integration.resource;

/**
 * The path of a resource, as given.
 */
public class CanonicalPath {

    private final String path;

    public CanonicalPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
