/*
 * Tests the content renderer in the portal context. A template string renders with HTML-escaped
 * values and with empty output for missing keys. Rendering outside a request fails with the
 * factory's message, and sanitizing strips scripts and editing attributes except in design mode.
 */
package com.galdalor.cxp.old.rendering;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galdalor.portal.foundation.business.utils.context.ThreadLocalRequestContext;
import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentRendererTest extends OldRenderingTestSupport {

    @Test
    void rendersTemplateStringWithEscapedValuesAndMissingOnesEmpty() throws Exception {
        String html = inRequest(() -> contentRenderer.renderTemplate(Map.of("name", "<World>"),
            "<p>Hello {{name}}{{missing}}</p>"));

        // "<World>" is escaped, and {{missing}} adds nothing.
        assertThat(html).isEqualTo("<p>Hello &lt;World&gt;</p>");
    }

    @Test
    void templateStringOutsideRequestFailsWithFactoryMessage() throws Exception {
        // Renders once inside a request; the same call outside one must still fail with the
        // factory's message.
        inRequest(() -> contentRenderer.renderTemplate(Map.of(), "x"));

        assertThatThrownBy(() -> contentRenderer.renderTemplate(Map.of(), "x"))
            .isInstanceOf(FoundationRuntimeException.class)
            .hasMessageContaining("The initialize method needs to be called");
    }

    @Test
    void sanitizeRemovesScriptAndKeepsEditingAttributesInDesignMode() {
        String html = "<div class=\"edit\" contenteditable=\"true\">text</div><script>alert(1)</script>";

        // Outside design mode, class and contenteditable are removed as well, and the output is
        // pretty-printed with a newline and an indent.
        assertThat(contentRenderer.sanitize(html)).isEqualTo("<div>\n text\n</div>");
        // Design mode is read from the thread's request context, which is cleared in finally so it
        // does not leak into other tests.
        ThreadLocalRequestContext.getContext().setDesignMode(true);
        try {
            assertThat(contentRenderer.sanitize(html))
                .isEqualTo("<div class=\"edit\" contenteditable=\"true\">\n text\n</div>");
        } finally {
            ThreadLocalRequestContext.clear();
        }
    }
}
