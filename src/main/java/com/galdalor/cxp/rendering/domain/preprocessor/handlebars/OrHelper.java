package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import java.util.Arrays;

/**
 * An implementation of the logical 'or' helper that also applies to any additional parameters.
 */
public final class OrHelper implements Helper<Boolean> {

    public static final Helper<Boolean> INSTANCE = new OrHelper();

    public static final String NAME = "or";

    @Override
    public Boolean apply(final Boolean value, final Options options) {
        // Every extra parameter is cast to Boolean. The fold starts from the first argument, so
        // {{or a b c}} is a || b || c.
        return Arrays.stream(options.params)
                .map(a -> (Boolean) a)
                .reduce(value, (a, b) -> a || b);
    }
}
