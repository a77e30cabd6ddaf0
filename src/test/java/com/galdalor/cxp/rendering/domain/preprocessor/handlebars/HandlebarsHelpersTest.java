/*
 * Runs single templates through the Handlebars preprocessor for widget w1 and compares the output
 * text, one row per helper. The shared helper builds a widget model with preferences and view
 * hints, and a global context that holds a message bundle and an option list for w1. Design mode
 * is read from the thread-local request context, which one test sets and then clears. A template
 * that cannot be compiled comes back as an error page, not as an exception.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.handlebars;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContextAdapter;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.context.ResolvedMessageBundle;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItemBuilder;
import com.galdalor.portal.foundation.business.utils.context.ThreadLocalRequestContext;
import com.galdalor.portal.foundation.integration.resource.options.Option;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class HandlebarsHelpersTest {

    private static String render(String template) {
        // The title hints include user and order=2. For flag, the hint order has no value. The
        // html value carries a class, an onclick handler and a script.
        Map<String, Object> model = new VisualItemBuilder().withId("w1").withName("hello").withSecurityProfile("ADMIN")
            .withProperty("title", "Hi", "Title", "designModeOnly,select-one,user,order=2", "true")
            .withProperty("viewmodes", "windowed maximized")
            .withProperty("flag", "on", "Flag", "order", "false")
            .withProperty("html", "<p class=\"x\" onclick=\"go()\">t</p><script>go()</script>")
            .build().toMap();
        // Locale US fixes the date, time and number formats below. The bundle and the colors list
        // are keyed by w1, the same id the RenderContext gets.
        GlobalRenderContext global = GlobalRenderContextAdapter.convert(
            Map.of("contextRoot", "/portal", "_locale", Locale.US), null,
            Map.of("w1", new ResolvedMessageBundle(Map.of("greeting", "Hello"))),
            Map.of("w1", Map.of("colors", List.of(new Option("r", "Red"), new Option("b", "Blue")))));
        return HandlebarsPreProcessor.instance()
            .preprocess(new ResourceContent(template), new RenderContext("w1", model, global)).get().toString();
    }

    /**
     * Each row is a template and the text it should give after trimming. range 3 1 counts down to
     * 321 and divide 7 2 gives 3. getViewHint gives 2 for order and user for role, and nothing for
     * flag's order hint, which has no value. hasViewmode "max" is true with viewmodes "windowed
     * maximized". sanitize outside design mode removes the class, onclick and the script.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
        {{#range 3 1}}{{@index}}{{/range}}                                                 | 321
        {{divide 7 2}}                                                                     | 3
        {{#if (equal name "hello")}}yes{{/if}}                                             | yes
        {{#if (and true false)}}yes{{else}}no{{/if}}                                       | no
        {{#if (or false true)}}yes{{/if}}                                                  | yes
        {{#if (not false)}}yes{{/if}}                                                      | yes
        {{#with preferences.title}}{{#hasViewHint "user"}}yes{{/hasViewHint}}{{/with}}     | yes
        {{#allowEdit}}edit{{else}}view{{/allowEdit}}                                       | edit
        {{getConfig "contextRoot"}}                                                        | /portal
        {{currentViewmode}}                                                                | windowed
        {{#if (hasViewmode "max")}}yes{{/if}}                                              | yes
        {{#with preferences.title}}{{getViewHint "order"}} {{getViewHint "role"}}{{/with}} | 2 user
        {{#with preferences.flag}}[{{getViewHint "order"}}]{{/with}}                       | []
        {{intlGet "greeting"}}                                                             | Hello
        {{formatDate "2024-03-01" year="numeric" month="long" day="numeric"}}              | March 1, 2024
        {{formatTime "13:05:00" hour="2-digit" minute="2-digit"}}                          | 13:05
        {{formatNumber 1234.5 style="currency" currency="EUR"}}                            | €1,234.50
        {{formatMessage "{n, plural, one {# item} other {# items}}" n=2}}                  | 2 items
        {{#each (split "a,b")}}[{{this}}]{{/each}}                                         | [a][b]
        {{#eachOption "colors"}}{{label}}={{value}} {{/eachOption}}                        | Red=r Blue=b
        {{{sanitize preferences.html.value}}}                                              | <p>t</p>
        """)
    void helperRendersFromATemplate(String template, String expected) {
        assertThat(render(template).trim()).isEqualTo(expected);
    }

    @Test
    void sanitizeKeepsWhatEditingNeedsInDesignMode() {
        // The flag lives on this thread's context, so the finally block clears it to keep later
        // tests on the same thread out of design mode.
        ThreadLocalRequestContext.getContext().setDesignMode(true);
        try {
            // In design mode the class is kept, while onclick and the script are still removed.
            assertThat(render("{{{sanitize preferences.html.value}}}")).isEqualTo("<p class=\"x\">t</p>");
        } finally {
            ThreadLocalRequestContext.clear();
        }
    }

    @Test
    void aBrokenTemplateGivesTheErrorBody() {
        // An unclosed range block cannot compile. The output is an HTML page whose script logs an
        // error naming an unknown start file.
        assertThat(render("{{#range 1 2}}")).startsWith("<html><body><script>console.error('Error detected in unknown start file.");
    }
}
