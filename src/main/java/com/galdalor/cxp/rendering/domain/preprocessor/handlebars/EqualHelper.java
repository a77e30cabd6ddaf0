package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Options;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements a simple handlebars helper to support the {@code equal} handlebars logic operator.
 */
public final class EqualHelper implements Helper<Object> {

    /**
     * Logger for EqualHelper.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AllowEditHelper.class);

    /**
     * Instance of the EqualHelper.
     */
    public static final Helper<Object> INSTANCE = new EqualHelper();

    /**
     * Name of the helper.
     */
    public static final String NAME = "equal";

    @Override
    public Boolean apply(final Object object, final Options options) {
        // Exactly one parameter is required besides the first argument. Any other count yields
        // null, not false.
        if (options.params.length != 1) {
            LOGGER.debug("equal helper needs two parameters");
            return null;
        }
        // Two nulls are equal. Values of different types never match, so the Integer 1 and the
        // string "1" differ.
        return Objects.equals(object, options.param(0));
    }
}
