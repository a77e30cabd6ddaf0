package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;

import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handlebars helper for getting viewHint keys. Parses viewHint string and returns the
 * associated value.
 *
 * <br/>
 *
 * <p>ViewHint attribute can currently handle the following keys:
 * <ul>
 * <li> input [text-input | checkbox | select-one]
 * <li> designModeOnly
 * <li> role [manager | administrator | user]
 * <li> order [<any string>]
 * </ul>
 *
 * so this <code>viewHint</code> attribute:
 * <pre>
 * {@code
 * <div viewHint="designModeOnly,select-one,manager,order=2"></div>
 * }
 * </pre>
 *
 * <code>getViewHint input</code> will return <code>select-one</code>.
 * <code>getViewHint designmode</code> will return <code>true</code>.
 * <code>getViewHint role</code> will return <code>manager</code>.
 * <code>getViewHint order</code> will return <code>2</code>.
 */
public final class GetViewHintHelper {

    /**
     * Static-only helper: Handlebars registers its public static getViewHint method under that
     * name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GetViewHintHelper.class);

    private static final String DESIGNMODEONLY = "designModeOnly";
    private static final String[] POSSIBLE_INPUTS = {"text-input", "checkbox", "select-one"};
    private static final String[] POSSIBLE_ROLES = {"manager", "administrator", "user"};

    /**
     * Key mapping for convenience.
     */
    private enum ViewHintKey {
        DESIGNMODE("designmode"),
        INPUT("input"),
        ROLE("role"),
        ORDER("order");

        private final String value;

        ViewHintKey(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Custom helper used to fetch a viewhint value.
     *
     * @param keyName The viewHint key to retrieve the value for
     * @param options Handlebars options object
     * @return the value found for the key inside the viewHint attribute, an empty String otherwise
     */
    public static String getViewHint(final String keyName, final Options options) {
        final String viewHint = options.get("viewHint");

        if (viewHint != null && !viewHint.isEmpty()) {

            // The key must exactly and case-sensitively match a lowercase ViewHintKey name such as
            // "designmode", not the "designModeOnly" token itself.
            final Optional<ViewHintKey> key = Arrays.stream(ViewHintKey.values())
                    .filter(x -> x.toString().equals(keyName))
                    .findFirst();

            if (!key.isPresent()) {
                LOGGER.debug("getViewHint expects [designmode|input|role|order] as parameter");
                return "";
            }

            // Components are not trimmed, so a space after a comma keeps that entry from matching
            // any exact token or key prefix.
            final String[] components = viewHint.split(",");

            // Scanning stops at the first component that yields a value, so an earlier entry wins
            // over a later one for the same key.
            for (final String component : components) {
                final Optional<String> value = getComponentValueForKey(component, key.get());
                if (value.isPresent()) {
                    return value.get();
                }
            }

        }

        return "";
    }

    /**
     * Every ViewHintKey has a case here, so the default branch only guards against new enum
     * values.
     */
    private static Optional<String> getComponentValueForKey(final String component, final ViewHintKey key) {
        switch (key) {
            case DESIGNMODE:
                return getDesignMode(component);
            case INPUT:
                return getInput(component);
            case ROLE:
                return getRole(component);
            case ORDER:
                return getOrder(component);
            default:
                return Optional.empty();
        }
    }

    /**
     * Design mode is a flag, not a key/value pair: only the exact token "designModeOnly" yields
     * "true".
     */
    private static Optional<String> getDesignMode(final String component) {
        if (component.equals(DESIGNMODEONLY)) {
            return Optional.of("true");
        }
        return Optional.empty();
    }

    /**
     * The keyed form (e.g. "input=checkbox") is tried before the bare token form (e.g.
     * "checkbox").
     */
    private static Optional<String> getInput(final String component) {
        final Optional<String> value = getValueOfComponentWithKey(component, ViewHintKey.INPUT);
        if (value.isPresent()) {
            return value;
        }

        return getValueOfComponentWithoutKey(component, POSSIBLE_INPUTS);
    }

    private static Optional<String> getRole(final String component) {
        final Optional<String> value = getValueOfComponentWithKey(component, ViewHintKey.ROLE);
        if (value.isPresent()) {
            return value;
        }

        return getValueOfComponentWithoutKey(component, POSSIBLE_ROLES);
    }

    /**
     * Order has no bare form; it is only read from "order=<value>".
     */
    private static Optional<String> getOrder(final String component) {
        return getValueOfComponentWithKey(component, ViewHintKey.ORDER);
    }

    private static Optional<String> getValueOfComponentWithKey(final String component, final ViewHintKey key) {
        // Skips the key and one separator character, whatever it is. For example, "order=2" has
        // key length 5, so the value is the substring from index 6, "2". The key alone has no value.
        if (component.startsWith(key.toString()) && component.length() > key.toString().length()) {
            return Optional.of(component.substring(key.toString().length() + 1, component.length()));
        }
        return Optional.empty();
    }

    private static Optional<String> getValueOfComponentWithoutKey(
            final String component,
            final String[] possibilities
    ) {
        return Arrays.stream(possibilities).filter(component::equals).findFirst();
    }

}
