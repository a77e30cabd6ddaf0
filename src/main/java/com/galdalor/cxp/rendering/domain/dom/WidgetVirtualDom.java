/*
 * Holds one widget's parsed document and reshapes it for nesting into a page. The constructor tags
 * the body's area nodes with the widget id and registers tag resolvers. reflow then resolves
 * resources against the start file's folder, replaces the body with a WidgetElement carrying the
 * widget's invokable scripts, and prepends a head script declaring cxp.scripts for the id.
 * appendChildren merges the children's head scripts, links and styles into this head and moves
 * each child's first body element into the matching area owned by this widget. Scripts it creates
 * or moves get a nonce when the globals hold cspNonce.
 */
package com.galdalor.cxp.rendering.domain.dom;

import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.dom.resolvers.ImageTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.LinkTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.ScriptTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.StyleTagResolver;
import com.galdalor.cxp.rendering.domain.dom.resolvers.TagResolver;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetVirtualDom implements VirtualDom {

    private static final Logger LOGGER = LoggerFactory.getLogger(WidgetVirtualDom.class);

    /*
     * Used to mark the area nodes of the widget's dom with the id of
     * the widget they belong to, so child widgets are appended only
     * to the areas of their own parent
     */
    static final String DATA_AREA_PARENT_ID_ATTR = "data-area-parent-id";

    /*
     * Used to identify scripts that are declared by widgets to be
     * executed after widget activation.
     */
    static final String DATA_CXP_SCRIPT = "data-cxp-script";

    /*
     * Used to mark inline scripts
     */
    static final String DATA_CXP_INLINE_SCRIPT = "data-cxp-inlinescript";

    /**
     * Marks inline styles; its value is the identity used to deduplicate head styles across
     * children.
     */
    static final String DATA_CXP_INLINE_STYLE = "data-cxp-inlinestyle";

    private static final String DATA_AREA_ATTR = "data-area";
    private static final String DATA_SRC_ATTR = "data-src";

    /*
     * Used to identify tags that are declared to define
     * arrays for widget scripts to be pushed into
     */
    private static final String DATA_CXP_SCRIPT_ARRAY_ATTR = "data-cxp-scriptarr";

    /**
     * Sort key for compareTo; order.compareTo throws NullPointerException when either value is
     * null.
     */
    private final String uuid;
    private final Double order;
    private final Document dom;
    private final RenderContext renderContext;

    /**
     * Filled through initializeTagResolvers; it is a HashSet, so this code does not fix the order
     * in which resolvers run.
     */
    private final Set<TagResolver> tagResolvers;

    public WidgetVirtualDom(final Document dom, final String widgetUuid, final Double order, final RenderContext renderContext) {
        this.uuid = widgetUuid;
        this.order = order;
        this.dom = dom;
        this.renderContext = renderContext;
        this.tagResolvers = new HashSet<>();

        /*
         * Mark those area nodes inside the widget using the widget's id.
         */
        markAreaNodesWithIds(dom, widgetUuid);
        // Overridable call from the constructor, so subclass fields are still unset when it runs.
        initializeTagResolvers(this.tagResolvers, renderContext);
    }

    private void markAreaNodesWithIds(final Document dom, final String widgetUuid) {
        // Only the body is searched. The marks survive the later body rebuild because
        // WidgetElement copies the body through its HTML.
        Elements areaNodes = dom.body().getElementsByAttribute(DATA_AREA_ATTR);
        areaNodes.forEach(node -> node.attr(DATA_AREA_PARENT_ID_ATTR, widgetUuid));
    }

    protected void initializeTagResolvers(final Set<TagResolver> tagResolvers, final RenderContext renderContext) {
        tagResolvers.add(new ImageTagResolver(renderContext));
        tagResolvers.add(new LinkTagResolver(renderContext));
        tagResolvers.add(new ScriptTagResolver(renderContext));
        tagResolvers.add(new StyleTagResolver(renderContext));
    }

    @Override
    public String id() {
        return uuid;
    }

    @Override
    public void appendChildren(final String area, final List<VirtualDom> children) {
        // Without its own area nodes the method returns before merging heads, so the children's
        // head content stays in their documents.
        if (!containsAreaNodes()) {
            return;
        }
        aggregateHeads(children);

        // Area names match case-insensitively; if several own areas share a name, any one of them
        // may be picked.
        Optional<Element> optionalAreaElement = areaNodes().stream().filter(element -> element.attr("data-area").equalsIgnoreCase(area)).findAny();
        if (!optionalAreaElement.isPresent()) {
            return;
        }

        Element areaElement = optionalAreaElement.get();
        // Sorted with compareTo on order; sorted is stable here, so equal orders keep list order.
        // Orders 2.0, 0.5 and 1.0 are appended as 0.5, 1.0, 2.0.
        children.stream()
            .sorted()
            .forEach(childDom -> appendChildWidget(areaElement, childDom));
    }

    @Override
    public Document getDom() {
        return dom;
    }

    private void appendChildWidget(final Element areaElement, final VirtualDom childDom) {
        // After the child's reflow, the body's first element is its wrapper div. child(0) throws
        // IndexOutOfBoundsException if the body has no element children.
        Element body = childDom.getDom().body();
        Element widgetElement = body.child(0);
        // jsoup reparents the node, so it leaves the child document.
        areaElement.appendChild(widgetElement);
    }

    private void aggregateHeads(List<VirtualDom> children) {
        // The parent's sets are read once and grown after each child, so later children are
        // deduplicated against earlier ones too. With a.css already present, a child with a.css
        // and b.css adds only b.css, and a second child with b.css adds nothing.
        Elements widgetDeclarationScripts = widgetDeclarationScripts();
        Set<UniqueElement> links = headerLinks();
        Set<UniqueElement> styles = headerStyles();

        children.forEach(virtualDom -> {
            // Every child must be a WidgetVirtualDom, or this cast throws ClassCastException.
            WidgetVirtualDom childDom = ((WidgetVirtualDom) virtualDom);

            // A WidgetVirtualDom child has these declaration scripts only after its own reflow has
            // run.
            Elements childDeclarationScripts = childDom.widgetDeclarationScripts();
            appendDeclarationScriptsToHead(widgetDeclarationScripts, childDeclarationScripts);

            Set<UniqueElement> childHeaderLinks = childDom.headerLinks();
            // Removal relies on UniqueElement equality, so links are compared by href alone.
            childHeaderLinks.removeAll(links);
            appendElementsToHead(childHeaderLinks);
            links.addAll(childHeaderLinks);

            Set<UniqueElement> childHeaderStyles = childDom.headerStyles();
            // Styles compare by their data-cxp-inlinestyle value, and those lacking it all compare
            // equal. So at most one unmarked style per child survives toSet, and none if the
            // parent already holds one.
            childHeaderStyles.removeAll(styles);
            appendElementsToHead(childHeaderStyles);
            styles.addAll(childHeaderStyles);
        });
    }

    protected void putNonceAttrToElementIfNonceEnabled(Element script) {
        if (script == null) {
            return;
        }
        // The cast throws ClassCastException when cspNonce is not a String; a missing or empty
        // nonce leaves the element unchanged.
        String nonce = (String) renderContext.getGlobalRenderContext().globals().get("cspNonce");
        if (StringUtils.isNotEmpty(nonce)) {
            script.attr("nonce", nonce);
        }
    }

    /**
     * Each inserted script joins existingDeclarationScripts, so the next one goes right after it
     * and the child's order is kept across children. Without existing declarations, the first goes
     * after the head's last data-cxp-script script, or to the end of the head.
     */
    void appendDeclarationScriptsToHead(final Elements existingDeclarationScripts, final Elements childDeclarationScripts) {
        if (CollectionUtils.isEmpty(childDeclarationScripts)) {
            return;
        }

        childDeclarationScripts.forEach(declarationScript -> {
            Element lastDeclarationScript = existingDeclarationScripts.last();
            if (lastDeclarationScript != null) {
                lastDeclarationScript.after(declarationScript);
            } else {
                Elements cxpScripts = dom.head().select("script[" + DATA_CXP_SCRIPT + "]");
                if (cxpScripts.isEmpty()) {
                    dom.head().appendChild(declarationScript);
                } else {
                    cxpScripts.last().after(declarationScript);
                }
            }
            putNonceAttrToElementIfNonceEnabled(declarationScript);
            existingDeclarationScripts.add(declarationScript);
        });
    }

    private void appendElementsToHead(Set<UniqueElement> set) {
        // Moves the wrapped original element into this head, in the set's insertion order.
        set.forEach(uniqueElement -> dom.head().appendChild(uniqueElement.getOriginal()));
    }

    private Elements widgetDeclarationScripts() {
        // Finds the scripts created by declareCxpScriptArrayInHead.
        return dom.head().getElementsByAttribute(DATA_CXP_SCRIPT_ARRAY_ATTR);
    }

    private List<Element> getInvokableScripts(Element element) {
        // A script counts as invokable if it is marked inline or loaded through data-src; scripts
        // with only src stay where they are.
        return element.getElementsByTag("script").stream()
            .filter(scriptElement -> scriptElement.hasAttr(DATA_CXP_INLINE_SCRIPT) || scriptElement.hasAttr(DATA_SRC_ATTR))
            .collect(Collectors.toList());
    }

    private Set<UniqueElement> headerLinks() {
        return toSet(dom.head().getElementsByTag("link"), "href");
    }

    private Set<UniqueElement> headerStyles() {
        return toSet(dom.head().getElementsByTag("style"), DATA_CXP_INLINE_STYLE);
    }

    private Set<UniqueElement> toSet(final Elements elements, final String uniqueAttributeKey) {
        // LinkedHashSet keeps document order and ignores later elements equal to an earlier one.
        Set<UniqueElement> set = new LinkedHashSet<>();
        elements.forEach(element -> set.add(new UniqueElement(element, uniqueAttributeKey)));
        return set;
    }

    @Override
    public void apply(final Chrome chrome) {
        Element body = dom.body();
        // An empty body has nothing to wrap.
        if (body.childNodeSize() <= 0) {
            return;
        }

        Element widgetElement = body.child(0);

        // A RenderingException is logged and not rethrown, so the widget stays unwrapped and
        // rendering goes on.
        try {
            chrome.wrap(widgetElement, body::appendChild);
        } catch (RenderingException e) {
            /*
             * Invoking wrap before render will trigger a RenderingException
             */
            LOGGER.error("Chrome is not rendered. Invoke the render method before wrap.", e);
        }
    }

    @Override
    public void reflow(final W3CWidgetConfiguration widgetConfiguration) {
        // Resolvers rewrite the document before the body is rebuilt, so their changes carry into
        // the copied markup; the head declaration comes last.
        GlobalRenderContext globalRenderContext = renderContext.getGlobalRenderContext();
        Path startFileFolderPath = getStartFileFolderPath(widgetConfiguration, globalRenderContext);
        String id = id();

        tagResolvers.forEach(tagResolver -> tagResolver.resolve(dom, id, startFileFolderPath));
        WidgetElement widgetElement = createWidgetElement(widgetConfiguration);
        replaceBodyElement(widgetElement);
        afterReflow();
    }

    @Override
    public void finalizeDom() {

    }

    protected void afterReflow() {
        declareCxpScriptArrayInHead(dom, id());
    }

    private Path getStartFileFolderPath(final W3CWidgetConfiguration widgetConfiguration, final GlobalRenderContext globalRenderContext) {
        // Takes the folder of the widget's content source, then swaps in the context root and the
        // static resources root from the global context.
        return widgetConfiguration.content().src()
            .parentPath()
            .replaceContextRoot(globalRenderContext)
            .replaceWithStaticResourcesRoot(globalRenderContext);
    }

    private void replaceBodyElement(final WidgetElement widgetElement) {
        // Null means the subclass keeps its parsed body, as the page does.
        if (widgetElement == null) {
            return;
        }
        dom.body().replaceWith(widgetElement);
    }

    protected WidgetElement createWidgetElement(final W3CWidgetConfiguration widgetConfiguration) {
        // Scripts are detached before WidgetElement copies the body HTML, so they are not
        // duplicated. When re-added at the end of the wrapper div, head scripts come before body
        // scripts, followed by the onload script.
        List<Element> invokableScripts = getInvokableScripts(dom.head());
        invokableScripts.addAll(getInvokableScripts(dom.body()));
        invokableScripts.forEach(Node::remove);
        WidgetElement widgetBody = new WidgetElement(widgetConfiguration, dom);
        widgetBody.append(invokableScripts);
        Element  scriptAdded = widgetBody.addWidgetOnloadScript();
        putNonceAttrToElementIfNonceEnabled(scriptAdded);
        return widgetBody;
    }

    private void declareCxpScriptArrayInHead(Document document, String widgetUuid) {
        // Id "w1" gives "cxp.scripts['w1'] = cxp.scripts['w1'] || [];", which keeps an existing
        // array. Prepending puts it ahead of every script already in the head.
        String cxpScriptArrayDeclaration = "cxp.scripts['%s'] = cxp.scripts['%s'] || [];";

        String cxpScriptArrayDeclarationResolved = String.format(cxpScriptArrayDeclaration, widgetUuid, widgetUuid);

        Element scriptElement = document.createElement("script");
        scriptElement.attr(DATA_CXP_SCRIPT_ARRAY_ATTR, "");
        scriptElement.text(cxpScriptArrayDeclarationResolved);
        putNonceAttrToElementIfNonceEnabled(scriptElement);
        Element head = document.head();
        head.prependChild(scriptElement);
    }

    private Elements areaNodes() {
        Element widgetBody = dom.body();
        // Nested child markup moved into this body keeps its own widget's id on its areas, so this
        // filter skips those areas.
        List<Element> elements = widgetBody.getElementsByAttribute(DATA_AREA_ATTR).stream()
            .filter(element -> element.attr(WidgetVirtualDom.DATA_AREA_PARENT_ID_ATTR).equals(id())) // check if it is ours for sure
            .collect(Collectors.toList());

        return new Elements(elements);
    }

    private Boolean containsAreaNodes() {
        Elements areaNodes = areaNodes();
        return areaNodes != null && areaNodes.size() > 0;
    }

    @Override
    public int compareTo(VirtualDom virtualDom) {
        if (this == virtualDom) {
            return 0;
        }

        // The other object must be a WidgetVirtualDom. Double.compareTo ranks NaN above every
        // number.
        final WidgetVirtualDom other = (WidgetVirtualDom) virtualDom;
        return order.compareTo(other.order);
    }

    @Override
    public String toHtml() {
        return dom.html();
    }

    @Override
    public String toString() {
        // The data-widget attribute exists once reflow has built the wrapper div; before that, the
        // uuid is shown.
        Elements elementsByAttribute = dom.getElementsByAttribute("data-widget");
        if (elementsByAttribute.size() > 0) {
            return "VirtualDom{" +
                "widgetName=" + elementsByAttribute.get(0).attr("data-widget") +
                '}';
        } else {
            return "VirtualDom{" +
                "widgetUuid=" + uuid +
                '}';
        }
    }
}
