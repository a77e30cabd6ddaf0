package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

/**
 * An handlebars helper function to divide a number in provided data context by a given denominator.
 */
public final class DivideHelper {

    /**
     * This helpers divides a number in provided data context by a given denominator.
     *
     * @param numerator number to be divided
     * @param denominator number to divide the numerator by
     * @return result
     */
    public static String divide(Object numerator, Object denominator) {
        double numeratorAsDouble = ConvertUtility.toDouble(numerator);
        double denominatorAsDouble = ConvertUtility.toDouble(denominator);

        // A zero denominator renders as empty text instead of Infinity or NaN.
        if (denominatorAsDouble == 0.0) {
            return "";
        }

        // Rounds toward negative infinity: 7/2 gives "3" and -7/2 gives "-4". Results outside the
        // int range clamp to its limits.
        return String.valueOf((int) Math.floor(numeratorAsDouble / denominatorAsDouble));
    }
}
