package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Currency;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * This is an handlebars helper to implement an equivalent of the ECMA-262 international API method
 * "Intl.NumberFormat.prototype.format()"
 *
 * Accepts three parameters (all are optional, but at least one of them should be there):
 *   - number to formatted,
 *   - options with details how to format the number including but not limited to the follwings: locale
 *   - formatOptions, parameters and their values have meanings as in the javascript API specification.
 *
 *   Please note that not all options of the javascript API are supported.
 *
 *   Options are passed in the form {{formatNumber value style="currency" minimumFractionDigits=2}}
 *   Following parameters are supported:
 *     - style (number(default), currency or percent - javascript API specification)
 *     - currencyDisplay (symbol(default) or code - javascript API specification)
 *     - currency (ISO 4217 currency codes, such as "EUR" for the Euro, "USD" for the US dollar and "INR"
 *                 for the Indian rupee - javaScript API specification)
 *     - useGrouping (true(default) or false - javaScript API specification)
 *     - minimumIntegerDigits (minimum count of digits to represent part of integer number - javaScript API
 *                             specification)
 *     - minimumFractionDigits (minimum count of digits to represent part of fraction number - javaScript API
 *                              specification)
 *     - maximumFractionDigits (maximum count of digits to represent part of fraction number - javaScript API
 *                              specification)
 */
public final class FormatNumberHelper {

    /**
     * Logger for FormatNumberHelper.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AllowEditHelper.class);

    private static final String NUMBER = "number";
    private static final String CURRENCY = "currency";
    private static final String PERCENT = "percent";
    private static final String SYMBOL = "symbol";
    private static final String CODE = "code";

    /**
     * Formats number according to details provided in a handlebars template.
     * @param   numberObject    number to be formatted
     * @param   options         formatting parameters
     * @return  formatted number result
     */
    public static String formatNumber(final Object numberObject, final Options options) {
        if (numberObject == null) {
            LOGGER.debug("formatNumber has a null data parameter");
            return "";
        }

        // The value is converted before the checks below, so a non-numeric value throws even when
        // Intl or locale is missing.
        double number = ConvertUtility.toDouble(numberObject);
        // Intl is only checked, never read. A missing Intl or locale throws
        // IllegalArgumentException.
        HashMap<String, Object> intl = options.data("Intl");
        Assert.notNull(intl);

        Locale locale = options.data("locale");
        Assert.notNull(locale);

        // The style and currency options must be strings.
        String style = options.hash("style");
        String currency = options.hash("currency");
        String currencyDisplay = options.hash("currencyDisplay");
        // The remaining options must be passed as boolean and integer literals. A quoted "false"
        // or "2" throws ClassCastException on assignment.
        Boolean useGrouping = options.hash("useGrouping");
        Integer minimumIntegerDigits = options.hash("minimumIntegerDigits");
        Integer minimumFractionDigits = options.hash("minimumFractionDigits");
        Integer maximumFractionDigits = options.hash("maximumFractionDigits");

        if (style == null) {
            style = NUMBER;
        }

        NumberFormat nf;
        switch (style) {
            case NUMBER:
                nf = NumberFormat.getInstance(locale, NumberFormat.NUMBERSTYLE);
                break;
            case CURRENCY:
                nf = getCurrencyFormat(locale, currency, currencyDisplay);
                break;
            case PERCENT:
                nf = NumberFormat.getPercentInstance(locale);
                break;
            default:
                LOGGER.debug("Invalid value for formatNumber - style option. " +
                        "Only 'number', 'currency' and 'percent' are allowed");
                // An unknown style renders nothing rather than falling back to number.
                return "";
        }

        // A null here means getCurrencyFormat rejected the currencyDisplay or the currency code.
        if (nf == null) {
            return "";
        }

        // Each setting overrides the style's defaults only when given, for example the fraction
        // digits of a currency format.
        if (useGrouping != null) {
            nf.setGroupingUsed(useGrouping);
        }
        if (minimumIntegerDigits != null) {
            nf.setMinimumIntegerDigits(minimumIntegerDigits);
        }
        if (minimumFractionDigits != null) {
            nf.setMinimumFractionDigits(minimumFractionDigits);
        }
        // This is applied after the minimum, so a maximum below the minimum also lowers the
        // minimum. For example, min=3 with max=1 shows one fraction digit.
        if (maximumFractionDigits != null) {
            nf.setMaximumFractionDigits(maximumFractionDigits);
        }

        return nf.format(number);
    }

    /**
     * Builds a currency format, or returns null when currencyDisplay or the currency code is
     * invalid. Either case is logged.
     */
    private static NumberFormat getCurrencyFormat(final Locale locale, final String currency,
                                                  final String currencyDisplay) {
        NumberFormat nf;
        String currencyDisplayValue = currencyDisplay;
        if (currencyDisplay == null) {
            currencyDisplayValue = SYMBOL;
        }

        // Defaults to symbol display. The code option uses the ISO code, such as "EUR", in place
        // of the symbol.
        switch (currencyDisplayValue) {
            case SYMBOL:
                nf = NumberFormat.getInstance(locale, NumberFormat.CURRENCYSTYLE);
                break;
            case CODE:
                nf = NumberFormat.getInstance(locale, NumberFormat.ISOCURRENCYSTYLE);
                break;
            default:
                LOGGER.debug("Invalid value for formatNumber - currencyDisplay option. " +
                        "Only 'symbol' and 'code' are allowed");
                return null;
        }

        try {
            // Without a currency code the locale's own currency is used. An invalid code throws,
            // and the caller receives null.
            Currency theCurrency = currency == null ? Currency.getInstance(locale) : Currency.getInstance(currency);
            nf.setCurrency(theCurrency);
            return nf;
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Invalid value for formatNumber - currency option. " +
                    "Only valid ISO 4217 currency codes are allowed");
            return null;
        }
    }
}
