package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import java.util.Arrays;

/**
 * This implements a simple handlebars helper to support the {@code and} handlebars logic operator.
 */
public final class AndHelper implements Helper<Boolean> {

    /**
     * Instance of the AndHelper.
     */
    public static final Helper<Boolean> INSTANCE = new AndHelper();

    /**
     * Name of the helper.
     */
    public static final String NAME = "and";

    @Override
    public Boolean apply(final Boolean value, final Options options) {
        // Every parameter must be a Boolean. Other types throw ClassCastException, and a null
        // throws when it is unboxed.
        Boolean [] valueArray = Arrays.stream(options.params).map(a -> ((Boolean) a)).toArray(Boolean[]::new);
        // The first argument seeds the fold, so with no parameters it is returned unchanged.
        return Arrays.stream(valueArray).reduce(value, (a, b) -> a && b);
    }
}
