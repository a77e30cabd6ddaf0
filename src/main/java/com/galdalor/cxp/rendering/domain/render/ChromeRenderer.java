/*
 * Parses chrome markup with the shared jsoup settings and keeps only the first element inside the
 * body.
 */
package com.galdalor.cxp.rendering.domain.render;

import com.galdalor.cxp.rendering.domain.resource.ResourceContent;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ChromeRenderer extends BaseRenderer {

    public Element render(final ResourceContent chromeContent) {
        return parse(chromeContent);
    }

    private Element parse(final ResourceContent content) {
        Document document = parseHtml(content.toString());

        return getFirstElementInBody(document);
    }

    /**
     * jsoup places parsed markup under html and body, so for '<div>a</div><div>b</div>' the first
     * div is returned and the second dropped; text with no element, such as 'hello', yields null.
     */
    private Element getFirstElementInBody(Document document) {
        Element body = document.body();
        if (body == null) {
            return null;
        }

        Elements children = body.children();
        if (children.isEmpty()) {
            return null;
        }

        return children.first();
    }

}
