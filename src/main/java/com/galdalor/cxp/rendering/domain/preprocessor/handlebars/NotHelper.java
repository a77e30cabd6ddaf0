package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

/**
 * An implementation of the logical 'not' helper that complements the others to provide negation.
 */
public final class NotHelper implements Helper<Boolean> {

    public static final Helper<Boolean> INSTANCE = new NotHelper();

    public static final String NAME = "not";

    @Override
    public Boolean apply(final Boolean value, final Options options) {
        // The value is unboxed, so it must be a non-null Boolean.
        return !value;
    }
}
