/*
 * Wraps a resource path string as a value object, equal by its text, with checks for absolute URLs
 * and site-relative paths and with copies whose placeholder is swapped for the context's static
 * resources root. Each transforming method returns a new Path, or this when nothing changes, and
 * never alters the string.
 */
package com.galdalor.cxp.rendering.domain.configuration.w3c;

import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class Path {
    private static final Pattern ABSOLUTE_URL = Pattern.compile("\\A[a-z0-9.+-]+://.*", Pattern.CASE_INSENSITIVE);
    private final String path;

    public Path(final String path) {
        this.path = path;
    }

    public Path replaceContextRoot(GlobalRenderContext renderContext) {
        if (renderContext == null) {
            return this;
        }

        // The check looks for the bare token but the replacement needs a trailing slash:
        // "$(contextRoot)/js/a.js" with root "/static/" becomes "/static/js/a.js", while a token
        // with no slash after it stays.
        if (path.contains("$(contextRoot)")) {
            String staticResourcesRoot = renderContext.getStaticResourcesRoot();
            return new Path(path.replace("$(contextRoot)/", staticResourcesRoot));
        }

        return this;
    }

    public Path replaceWithStaticResourcesRoot(GlobalRenderContext renderContext) {
        if (renderContext == null) {
            return this;
        }

        String staticResourcesRoot = renderContext.getStaticResourcesRoot();
        if (path.contains("$(staticResourcesRoot)")) {
            return new Path(path.replace("$(staticResourcesRoot)/", staticResourcesRoot));
        }

        return this;
    }

    public Path parentPath() {
        // Keeps everything up to and including the last slash, so "a/b/c.html" gives "a/b/" and a
        // path with no slash gives an empty path.
        return new Path(path.substring(0, path.lastIndexOf("/") + 1));
    }

    public Boolean isAbsolute() {
        return ABSOLUTE_URL.matcher(path).matches();
    }

    public boolean isSiteRelative() {
        return  StringUtils.indexOf(path, '/') == 0;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return path;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Path other = (Path) o;

        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
