package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Options;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for {@link com.galdalor.cxp.rendering.domain.preprocessor.handlebars.RangeHelper#range(Object, Object, Options) for-loop equivalent}.
 * <br/>
 * <p>Works on integer and decimal (double) number. Decimal number will be cast to integer. Can also iterate in descending order.</p>
 *
 * <br/>
 *
 * Usage example:
 *
 * <pre>
 * {@code
 * {{#range 0 2}} text to loop {{/range}}
 * }
 * </pre>
 * <br/>
 * Will iterate 3 times and output <code>text to loop</code>.
 * <br/>
 * <p>
 * To access index value, use <code>@index</code> child data variable like this:
 * <pre>
 * {@code
 * {{#range 0 2}} lorem {{@index}} ipsum {{/range}}
 * }
 * </pre>
 * will output: 'lorem 0 ipsum lorem 1 ipsum lorem 2 ipsum'
 * </p>
 */
public final class RangeHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(RangeHelper.class);

    /**
     * @param from    Starting value, inclusive
     * @param to      Ending value, inclusive
     * @param options Handlebars helper options
     * @return The generated range, based on options inside {{#range from to}}{{/range}}
     * blocks.
     */
    public static String range(final Object from, final Object to, final Options options) {

        final int fromAsInt = toInt(from);
        final int toAsInt = toInt(to);

        final StringBuilder sb = new StringBuilder();

        // Equal bounds use step 1 and produce exactly one iteration.
        final int step = fromAsInt > toAsInt ? -1 : 1;

        // The loop stops one step past "to", so both ends are inclusive in either direction. For
        // example, 3..1 visits 3, 2, 1 and stops at 0.
        for (int index = fromAsInt; index != toAsInt + step; index += step) {
            sb.append(generateIteration(index, fromAsInt, toAsInt, options));
        }

        return sb.toString();
    }

    private static CharSequence generateIteration(final int index, final int from, final int to, final Options options) {
        CharSequence result = "";

        // Each iteration gets a fresh child context over the same model, so @index, @from and @to
        // do not leak between iterations or into the parent.
        final Context ctx = Context.newBuilder(options.context, options.context.model()).build();
        ctx.combine("@index", index);
        ctx.combine("@from", from);
        ctx.combine("@to", to);
        try {
            result = options.fn(ctx);
        } catch (final IOException e) {
            LOGGER.debug("Range operator failed executing context", e);
        }

        return result;
    }

    private static int toInt(final Object object) {
        try {
            if (object instanceof Integer) {
                return (Integer) object;
            } else {
                // Non-Integer values are parsed as decimals and truncated toward zero: "2.9"
                // becomes 2 and "-1.5" becomes -1. Unparseable text surfaces as
                // IllegalArgumentException.
                return (int) Double.parseDouble(object.toString());
            }
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("This Object doesn't represent an int", e);
        }
    }
}
