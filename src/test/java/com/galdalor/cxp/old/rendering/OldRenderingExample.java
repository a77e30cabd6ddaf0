package com.galdalor.cxp.old.rendering;

import com.galdalor.portal.foundation.integration.resource.content.dto.Document;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The old rendering in the portal's context, within one mock request: a widget's content template and a template
 * string. Run: {@code mvn -B -q test -Dtest=OldRenderingExample}.
 */
class OldRenderingExample extends OldRenderingTestSupport {

    @Test
    void printsRenderedHtml() throws Exception {
        String linkUuid = saveLink("home", "home-page");
        Map<String, Document> documents = Map.of("doc-1", new Document("doc-1", Map.of("text", "Banner text")));

        System.out.println(inRequest(() -> contentTemplateRenderer.render(teaser(linkUuid), "widgets/teaser.html",
            documents)));
        System.out.println(inRequest(() -> contentRenderer.renderTemplate(Map.of("name", "<World>"),
            "<p>Hello {{name}}{{missing}}</p>")));
    }
}
