/*
 * Decides which branch of a Handlebars block to render from two values in the current context: the
 * "securityProfile" string and the "preferences" map. allowEdit runs both checks and renders the
 * main block only when both pass; otherwise it renders the inverse block.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.github.jknack.handlebars.Options;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AllowEditHelper {

    /**
     * Logger for AllowEditHelper.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AllowEditHelper.class);

    /**
     * Each profile carries a numeric rank, and checks compare only these ranks. For example,
     * COLLABORATOR(4) compared against CONTRIBUTOR(2) passes, while CONSUMER(1) fails.
     */
    public enum SecurityProfile {
        ADMIN(16),
        CREATOR(8),
        COLLABORATOR(4),
        CONTRIBUTOR(2),
        CONSUMER(1),
        NONE(0);

        private final int value;

        SecurityProfile(final int value) {
            this.value = value;
        }

        /**
         * Returns true when this profile's rank is greater than or equal to the given one's, so a
         * profile always passes against itself.
         */
        public Boolean sameOrMoreSecureThen(SecurityProfile profile) {
            return this.value >= profile.value;
        }
    }

    /**
     * This is helper for allowEdit logic. It checks whether the current item has preferences
     * with a view hint and a security profile that allows editing them.
     *
     * @param options handleBars options
     * @return string representation
     * @throws IOException in case of bad data with I/O
     */
    public static String allowEdit(final Options options) throws IOException {
        StringBuilder sb = new StringBuilder();
        Boolean allowEdit = allowEditPreferences(options);
        Boolean anyViewHintDefined = hasViewHintDefined(options);
        // Both checks are always evaluated, so a bad profile string throws even when no view hint
        // exists.
        if (anyViewHintDefined && allowEdit) {
            sb.append(options.fn(options.context));
        } else {
            LOGGER.debug("No preferences to edit or not enough rights to edit.");
            sb.append(options.inverse(options.context));
        }
        return sb.toString();
    }

    private static Boolean allowEditPreferences(final Options options) {
        String securityProfileForItem = (String) options.context.get("securityProfile");
        Boolean allowEdit = false;
        if (StringUtils.isNotEmpty(securityProfileForItem)) {
            // The context value is upper-cased so that "admin" maps to ADMIN. A name that matches
            // no constant makes valueOf throw IllegalArgumentException. Only ADMIN, CREATOR,
            // COLLABORATOR and CONTRIBUTOR reach the CONTRIBUTOR rank.
            SecurityProfile securityProfile = SecurityProfile.valueOf(securityProfileForItem.toUpperCase());
            allowEdit = securityProfile.sameOrMoreSecureThen(SecurityProfile.CONTRIBUTOR);
        }
        return allowEdit;
    }

    @SuppressWarnings("unchecked")
    private static Boolean hasViewHintDefined(final Options options) {
        Map<String, Map<String, String>> preferences =
            (Map<String, Map<String, String>>) options.context.get("preferences");
        Boolean anyViewHintDefined = false;
        // A missing or empty map yields false. Otherwise the result is true if any entry's inner
        // map holds a non-null "viewHint".
        if (preferences != null && preferences.size() > 0) {
            anyViewHintDefined = preferences.entrySet().stream()
                .anyMatch(entry -> entry.getValue().get("viewHint") != null);
        }
        return anyViewHintDefined;
    }
}
