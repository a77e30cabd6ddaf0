package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import com.galdalor.portal.foundation.integration.resource.options.Option;
import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Options;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This handlebars helper adds a special iteration constructs that allow to iterate over the
 * options of a select field. The helper exposes the value,
 * lable and if it is the first/last option in the dropdownlist to the content of the each option block.
 * </p>
 *
 * <p>
 *       {{#selectField id="mySelect"}}{{/selectField}}
 *       {{#eachOption "mySelect"}}
 *           {{label}}
 *       {{/eachOption}}
 * </p>
 */
public final class EachOptionHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(EachOptionHelper.class);
    private static final String OPTIONS = "options";
    private static final String INTL = "Intl";

    /**
     * This helper renders the block once for each option of the named list in the data context
     * of the handlebars template.
     *
     * @param optionListName name of the list to be rendered
     * @param handleBarsOptions handlebars options on which to apply the operation
     * @return results of the operation
     */
    public static String eachOption(final String optionListName, final Options handleBarsOptions) {
        if (StringUtils.isEmpty(optionListName)) {
            LOGGER.debug("Options parameter is empty");
            return "";
        }

        // Check if the mandatory data exists
        Optional<List<Option>> selectedOptions = Optional.ofNullable(handleBarsOptions.<Map<String, Object>>data(INTL))
            .map(intl -> intl.get(OPTIONS))
            .filter(Map.class::isInstance)
            .map(opts -> (((Map) opts).get(optionListName)))
            .filter(List.class::isInstance)
            .map(List.class::cast);

        // A missing or wrongly typed Intl, options map or named list all end in an empty string.
        // List elements are not checked and must be Option instances, or the cast fails while
        // rendering.
        return selectedOptions.map(optionList -> renderResult(optionList, handleBarsOptions)).orElse("");
    }

    private static String renderResult(final List<Option> options, final Options handleBarsOptions) {
        // An empty list renders nothing, not even the inverse block.
        if (options.isEmpty()) {
            return "";
        }
        StringBuilder renderResult = new StringBuilder();
        // Prepare the Context object that will hold the block data
        Context ctx = Context.newBuilder(handleBarsOptions.context, options).build();
        // Loop through the option array
        for (int index = 0; index < options.size(); index++) {
            // Set the option details (available in the block content)
            ctx.combine("value", options.get(index).getValue());
            // One context is reused for every option, and each combine overwrites the previous
            // option's entries, so the block only sees the current option.
            ctx.combine("label", options.get(index).getLabel());
            // @index is zero-based. With a single option, @first and @last are both true.
            ctx.combine("@index", index);
            ctx.combine("@first", index == 0);
            ctx.combine("@last", index == (options.size() - 1));

            try {
                // A failing option is logged and left out, and the remaining options still render.
                renderResult.append(handleBarsOptions.fn(ctx));
            } catch (IOException e) {
                LOGGER.debug("EachOption operator failed executing context", e);
            }
        }
        return renderResult.toString();
    }
}
