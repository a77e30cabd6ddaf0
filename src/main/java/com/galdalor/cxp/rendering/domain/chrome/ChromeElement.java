package com.galdalor.cxp.rendering.domain.chrome;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * Base class for all Chrome elements.
 */
class ChromeElement extends Element {

    /**
     * The root is a div with an empty base URI. Implementations append the rendered chrome as its
     * first child.
     */
    ChromeElement() {
        super(Tag.valueOf("div"), "");
    }
}
