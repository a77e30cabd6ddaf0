/*
 * Block helper that renders its main block when the "viewHint" option contains the given value,
 * and its inverse block otherwise, including when viewHint is null or empty.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public final class HasViewHintHelper {

    public static String hasViewHint(final String value, final Options options) throws IOException {

        final StringBuilder sb = new StringBuilder();

        final String viewHint = options.get("viewHint");

        // This is a plain substring test: value "one" matches viewHint "select-one".
        if (StringUtils.isNoneEmpty(viewHint) && viewHint.contains(value)) {
            sb.append(options.fn(options.context));
        } else {
            sb.append(options.inverse(options.context));
        }
        return sb.toString();
    }
}
