/*
 * Builds the page-level DOM, where the whole page document acts as the root widget whose areas
 * receive child widget markup. It registers image, link and referenced-script resolvers. During
 * reflow it keeps its parsed body, because createWidgetElement returns null, and afterwards
 * appends a body script that creates window.cxp and window.cxp.scripts. When children are
 * appended, their inline scripts are detached first and added to the end of the page body after
 * the markup has moved. finalizeDom strips the internal marker attributes from the finished page.
 */
package com.galdalor.cxp.rendering.domain.dom;

import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.dom.resolvers.ImageTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.LinkTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.ReferencedScriptTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.TagResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import static java.lang.String.format;

public final class PageVirtualDom extends WidgetVirtualDom {

    private final Document dom;

    public PageVirtualDom(final Document dom, final String widgetUuid, final Double order, final RenderContext renderContext) {
        super(dom, widgetUuid, order, renderContext);
        this.dom = dom;
    }

    /**
     * Runs from the superclass constructor before this.dom is assigned, so it may use only its
     * arguments.
     */
    @Override
    protected void initializeTagResolvers(final Set<TagResolver> tagResolvers, final RenderContext renderContext) {
        tagResolvers.add(new ImageTagResolver(renderContext));
        tagResolvers.add(new LinkTagResolver(renderContext));
        tagResolvers.add(new ReferencedScriptTagResolver(renderContext));
    }

    @Override
    public void appendChildren(final String area, final List<VirtualDom> children) {
        List<Element> inlineInvokableScripts = new ArrayList<>();
        // Scripts are detached before the superclass moves each child's widget element, so they do
        // not travel with it into the area.
        children.forEach(childDom -> extractInlineInvokableScripts(inlineInvokableScripts, childDom));
        super.appendChildren(area, children);
        // Appended in the children's list order, not sorted by order, and even when the superclass
        // returns early because no matching area exists.
        inlineInvokableScripts.forEach(script -> dom.body().appendChild(script));
    }

    /*
     * Removes the inline javascript scripts from the given dom and adds them to the already extracted ones
     */
    private List<Element> extractInlineInvokableScripts(List<Element> alreadyExtracted, VirtualDom childDom) {
        // Searches the child's whole document, head included.
        Elements scriptTags = childDom.getDom().getElementsByTag("script");
        List<Element> inlineInvokableScripts = scriptTags.stream()
                .filter(this::isInlineInvokableScript)
                .collect(Collectors.toList());
        inlineInvokableScripts.forEach(Node::remove);
        alreadyExtracted.addAll(inlineInvokableScripts);
        return alreadyExtracted;
    }

    /**
     * A script with src or data-src gives false, and so does type "module". Type "text/javascript"
     * or no type gives true. The match on type is case-sensitive.
     */
    @SuppressWarnings("BooleanExpressionComplexity")
    private boolean isInlineInvokableScript(final Element scriptTag) {
        if (scriptTag.hasAttr("data-src") || scriptTag.hasAttr("src")) {
            return false;
        }
        if (scriptTag.attr("type").equals("text/javascript")) {
            return true;
        }
        return scriptTag.attr("type").isEmpty();
    }

    @Override
    protected WidgetElement createWidgetElement(final W3CWidgetConfiguration widgetConfiguration) {
        // Returning null makes replaceBodyElement skip, so the page body, including its scripts,
        // stays as parsed.
        return null;
    }

    @Override
    protected void afterReflow() {
        // Replaces the superclass step, so no cxp.scripts entry is declared for the page itself.
        declareCxpScriptArrayOnly();
    }

    @Override
    public void finalizeDom() {
        // Applies to the whole page, including all child markup moved into its areas.
        removeAttributeByName(DATA_CXP_INLINE_STYLE);
        removeAttributeByName(DATA_CXP_INLINE_SCRIPT);
        removeAttributeByName(DATA_AREA_PARENT_ID_ATTR);
    }

    private void removeAttributeByName(final String name) {
        dom.getElementsByAttribute(name)
            .forEach(element -> element.removeAttr(name));
    }

    private void declareCxpScriptArrayOnly() {
        Element body = dom.body();
        // Both parts use "||", so existing window.cxp objects are kept rather than overwritten.
        String cxpDeclaration =
                format("window.cxp = window.cxp || {};")
                + format(" window.cxp.scripts = window.cxp.scripts || {};");

        Element cxpScriptElement  = dom.createElement("script");
        cxpScriptElement.attr(DATA_CXP_SCRIPT, "");
        cxpScriptElement.text(cxpDeclaration);
        putNonceAttrToElementIfNonceEnabled(cxpScriptElement);
        body.appendChild(cxpScriptElement);
    }
}
