/*
 * Answers whether the "viewmodes" string in the current context contains the given viewmode,
 * ignoring case. It returns the result as a Boolean and is registered under NAME by
 * HandlebarsPreProcessor.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public final class HasViewmodeHelper implements Helper<String> {

    public static final Helper<String> INSTANCE = new HasViewmodeHelper();

    public static final String NAME = "hasViewmode";

    @Override
    public Boolean apply(final String givenViewmode, final Options options) throws IOException {

        String viewModes = (String) options.context.get("viewmodes");
        Boolean hasViewMode = Boolean.FALSE;

        // If either string is null or empty, the answer stays FALSE.
        if (StringUtils.isNotEmpty(viewModes) && StringUtils.isNotEmpty(givenViewmode)) {
            String viewModeToFind = givenViewmode.toLowerCase();
            // Both sides are lowercased before the substring test, so "preview" matches viewmodes
            // "Edit,Preview".
            hasViewMode = viewModes.toLowerCase().contains(viewModeToFind);
        }
        return hasViewMode;
    }
}
