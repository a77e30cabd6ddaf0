/*
 * Checks that the mustache view resolver renders a named view from the templates folder together
 * with its partial, using the model and the request's context path, even after a template string
 * was rendered in an earlier request.
 */
package com.galdalor.cxp.old.rendering;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.old.rendering.mustache.MustacheViewResolver;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class MustacheViewResolverTest extends OldRenderingTestSupport {

    @Autowired
    private MustacheViewResolver viewResolver;

    @Test
    void rendersViewByNameWithPartialAfterTemplateString() throws Exception {
        // A template string is rendered first, so the view must still resolve its own partial
        // afterwards.
        inRequest(() -> contentRenderer.renderTemplate(Map.of(), "first {{x}}"));
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
        request.setContextPath("/portal");
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The expected output puts the context path /portal before /api.
        viewResolver.resolveViewName("greeting", Locale.ENGLISH).render(Map.of("name", "Ann"), request, response);

        assertThat(response.getContentAsString())
            .isEqualToIgnoringNewLines("<p>Hello Ann</p><small>/portal/api</small>");
    }
}
