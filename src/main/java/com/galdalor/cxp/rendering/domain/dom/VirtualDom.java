/*
 * Contract for a widget or page HTML tree that is resolved, nested into parent areas, wrapped in
 * chrome and serialised. It is Comparable so children can be sorted before insertion.
 */
package com.galdalor.cxp.rendering.domain.dom;

import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;

import java.util.List;

import org.jsoup.nodes.Document;

public interface VirtualDom extends Comparable<VirtualDom> {

    String id();

    void reflow(W3CWidgetConfiguration widgetConfiguration);

    void appendChildren(String area, List<VirtualDom> children);

    void apply(Chrome chrome);

    void finalizeDom();

    String toHtml();

    Document getDom();

}
