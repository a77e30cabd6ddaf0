/*
 * Tests rendering a widget's content template from the test resource root. Text properties are
 * escaped, a dotted property becomes a nested value, a content reference is resolved from the
 * given documents, and a link reference is shown by name and item reference. A path that leaves
 * the root is refused, and an unknown or denied link is left out.
 */
package com.galdalor.cxp.old.rendering;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;

import com.galdalor.portal.foundation.commons.exceptions.FoundationIllegalArgumentException;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;

class ContentTemplateRendererTest extends OldRenderingTestSupport {

    /**
     * The banner reference cs:contentRepository:doc-1 is resolved against this map.
     */
    private static final Map<String, Document> DOCUMENTS = Map.of("doc-1",
        new Document("doc-1", Map.of("text", "Banner text")));

    @Test
    void rendersTextNestedContentAndLinkProperties() throws Exception {
        String linkUuid = saveLink("home", "home-page");

        // Used with a leading slash here and without one below; both resolve under the root.
        String html = inRequest(() -> contentTemplateRenderer.render(teaser(linkUuid), "/widgets/teaser.html",
            DOCUMENTS));

        assertThat(html).isEqualTo("<h1>Spring &lt;sale&gt;</h1>\n<p>nested</p>\n<p>Banner text</p>\n"
            + "<p>home: home-page</p>");
    }

    @Test
    void refusesPathOutOfTheRoot() {
        // widgets/../../ climbs one folder above the root once normalized.
        assertThatThrownBy(() -> inRequest(() -> contentTemplateRenderer.render(teaser("none"),
            "widgets/../../teaser.html", DOCUMENTS))).isInstanceOf(FoundationIllegalArgumentException.class);
    }

    @Test
    void unknownOrForbiddenLinkLeavesItsKeyOut() throws Exception {
        String forbidden = saveLink("forbidden", "secret-page");
        // The spy throws for this uuid only, whatever the boolean flag is.
        doThrow(new AccessDeniedException("no access")).when(linkBusinessService).getItemByUuid(eq(forbidden),
            anyBoolean());

        // Both cases leave the template's name and reference empty, so the last paragraph is just
        // a colon.
        for (String linkUuid : new String[] {"unknown-uuid", forbidden}) {
            assertThat(inRequest(() -> contentTemplateRenderer.render(teaser(linkUuid), "widgets/teaser.html",
                DOCUMENTS))).endsWith("<p>: </p>");
        }
    }
}
