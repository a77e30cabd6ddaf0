package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper to split a given String into an Array. Default separator is a comma (,). Each character of a given
 * separator is treated as a separator on its own.
 *
 * <pre>
 * {@code  The given 'input' String will return an array of size 3:
 * {{ split 'hello, dear, friend' ','}}
 * }
 * </pre>
 */
public final class SplitHelper implements Helper<String> {

    private static final String DEFAULT_SEPARATOR = ",";

    public static final Helper<String> INSTANCE = new SplitHelper();

    public static final String NAME = "split";

    @Override
    public String[] apply(final String value, final Options options) {
        // Null or empty input yields an empty array.
        if (StringUtils.isEmpty(value)) {
            return new String[0];
        }

        // default separator is a comma (,)
        String separator = DEFAULT_SEPARATOR;
        // A non-empty first parameter replaces the comma; each of its characters acts as a
        // separate separator.
        if (ArrayUtils.isNotEmpty(options.params)
                && StringUtils.isNotEmpty(options.param(0))) {
            separator = options.param(0);
        }
        // Only the outer whitespace is trimmed, and adjacent separators produce no empty tokens.
        // For example, "hello, dear, friend" gives "hello", " dear" and " friend".
        return StringUtils.split(value.trim(), separator);
    }

}
