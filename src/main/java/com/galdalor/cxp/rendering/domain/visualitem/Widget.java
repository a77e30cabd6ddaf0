/*
 * Represents one widget in a tree of visual items, built from a VisualItemBuilder, with a virtual
 * DOM that exists only once onRenderingCompleted has run. After that, rebuild works bottom-up
 * through the children and puts each child's DOM into this widget's elements whose "data-area"
 * attribute matches the child's "area" property. Property lookups, the W3C and Backbase
 * configurations and the flat list all read the same property maps. The flat list leaves out any
 * subtree marked as not needing rendering.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.chrome.DefaultBlankChrome;
import com.galdalor.cxp.rendering.domain.configuration.backbase.BackbaseWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.configuration.backbase.BackbaseWidgetConfigurationBuilder;
import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfigurationBuilder;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.dom.VirtualDom;
import com.galdalor.cxp.rendering.domain.dom.WidgetVirtualDom;
import com.galdalor.cxp.rendering.domain.events.RenderingCompletedEvent;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;
import com.galdalor.cxp.rendering.domain.render.Renderer;
import com.galdalor.cxp.rendering.domain.resource.Resource;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Widget implements VisualItem {

    private static final Logger LOGGER = LoggerFactory.getLogger(Widget.class);

    /**
     * Property name and value that isRenderingRequired compares, which decide whether visit
     * includes this widget and its subtree.
     */
    private static final String RENDER_REQUIRES_KEY = "render.requires";
    private static final String RENDER_BB_SSR = "render-bb-ssr";

    private final String id;
    private final String name;
    private final List<Widget> children;
    /**
     * Maps each property name to its attribute map; the "value" entry is what findPropertyValue
     * returns and what the W3C preferences hold.
     */
    private final Map<String, Map<String, String>> properties;
    private final Map<String, Map<String, String>> tags;
    private final String securityProfile;
    private final Locale locale;
    private final String direction;
    private final String contextItemName;

    VirtualDom dom;

    public Widget(final VisualItemBuilder visualItemBuilder) {
        this.id = visualItemBuilder.id;
        this.name = visualItemBuilder.name;
        this.children = (List<Widget>) (List) visualItemBuilder.children;
        this.properties = visualItemBuilder.properties;
        this.securityProfile = visualItemBuilder.securityProfile;
        this.locale = visualItemBuilder.locale;
        this.direction = visualItemBuilder.direction;
        this.tags = visualItemBuilder.tags;
        this.contextItemName = visualItemBuilder.contextItemName;
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public void render(final Renderer renderer) {
        LOGGER.debug("Starting widget engine");
        long startTime = System.currentTimeMillis();
        renderer.render(this);
        if (LOGGER.isDebugEnabled()) {
            long endTime = System.currentTimeMillis();
            LOGGER.debug("Render time for widget {} took {}ms", name, endTime - startTime);
        }
    }

    @Override
    public void onRenderingCompleted(final RenderingCompletedEvent event) {
        // The DOM takes the event's source and context plus this widget's id and numeric order;
        // since dom is assigned just above, the following check is true here, so reflow and chrome
        // run on every completion.
        dom = new WidgetVirtualDom(event.source(), id(), this.order(), event.context());
        if (renderingCompleted()) {
            // Reflow uses the W3C configuration and runs before the chrome is applied.
            dom.reflow(toW3CConfiguration());
            applyChrome(event.context());
        }
    }

    private void applyChrome(RenderContext renderContext) {
        // A blank chrome is the default; the global chrome from the render context is used only
        // when the first view mode is WINDOWED.
        Chrome chrome = new DefaultBlankChrome();

        ViewModes viewModes = viewModes();
        if (ViewMode.WINDOWED.equals(viewModes.first())) {
            chrome = renderContext.getGlobalRenderContext().globalChrome();
        }

        // The chrome hands its rendered widget chrome back through this callback, which applies it
        // to this widget's DOM.
        chrome.render(renderContext, (widgetChrome) -> dom.apply(widgetChrome));
    }

    @Override
    public Boolean renderingCompleted() {
        if (dom == null) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public ResourceContent fetchStartFile(final ResourceReader resourceReader) {
        W3CWidgetConfiguration w3CWidgetConfiguration = this.toW3CConfiguration();
        // With no content there is no start file to read, so an empty ResourceContent is returned
        // instead of failing.
        if (w3CWidgetConfiguration.content() == null) {
            LOGGER.info("Cannot find content for start file");
            return new ResourceContent("", "");
        }
        Path startFilePath = w3CWidgetConfiguration.content().src();
        Resource resource = new Resource(startFilePath);
        try {
            return resource.fetch(resourceReader);
        } catch (RenderingException e) {
            // A failed fetch is not rethrown; the exception message becomes the first argument of
            // the returned content.
            return new ResourceContent(e.getMessage(), "");
        }
    }

    @Override
    public Path determineCustomChromePath() {
        return null;
    }

    protected List<Widget> children() {
        return children;
    }

    protected Boolean hasChildren() {
        // Null-safe, so a builder that supplied no child list behaves like one with an empty list.
        return children != null && !children.isEmpty();
    }

    @Override
    public void rebuild() {
        long beginRebuildTreeTime = System.currentTimeMillis();
        // Nothing is rebuilt before this widget has a DOM, or for a leaf widget.
        if (!renderingCompleted()) {
            return;
        }

        if (!hasChildren()) {
            return;
        }

        // Children are rebuilt first, so for a widget A whose child B in area "main" has its own
        // child C, C's DOM is inside B's before B's is appended to A.
        children.forEach(Widget::rebuild);

        // Children with a null or empty area are left out; within each area, list order follows
        // the children list.
        Map<String, List<Widget>> childrenByArea = children.stream()
                .filter(visualItem -> StringUtils.isNotEmpty(visualItem.area()))
                .collect(Collectors.groupingBy(Widget::area, Collectors.toList()));

        // Every element carrying a "data-area" attribute is visited; areas with no matching
        // children are skipped in appendChildren.
        Elements areaElements = dom.getDom().getElementsByAttribute("data-area");
        areaElements.forEach(areaElement -> appendChildren(areaElement, childrenByArea));
        // Hook for subclasses, called only after children were appended; empty here.
        rebuildCompleted();
        long endRebuildTreeTime = System.currentTimeMillis();
        LOGGER.trace("Re-Building tree took {}ms", endRebuildTreeTime - beginRebuildTreeTime);
    }

    protected void rebuildCompleted() {
    }

    private void appendChildren(final Element areaElement, final Map<String, List<Widget>> childrenByArea) {
        String area = areaElement.attr("data-area");
        if (area == null || childrenByArea.get(area) == null) {
            return;
        }

        if (!renderingCompleted()) {
            return;
        }

        List<VirtualDom> childDoms = toDOMList(childrenByArea.get(area));
        dom.appendChildren(area, childDoms);
    }

    private static List<VirtualDom> toDOMList(final List<Widget> children) {
        // Children without a DOM yet are dropped, so only rendered children end up in the area.
        return children.stream()
                .map(item -> item.dom)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public String toHtml() {
        if (dom != null) {
            return dom.toHtml();
        }
        // An empty string stands for a widget that has not been rendered.
        return "";
    }

    @Override
    public List<VisualItem> toFlatList() {
        // Pre-order: this widget first, then each child's subtree depth-first.
        List<VisualItem> visualItems = new ArrayList<>();
        this.visit(visualItems::add);
        return visualItems;
    }

    protected String area() {
        return findPropertyValue("area");
    }

    protected Double order() {
        // A missing or non-numeric value gives 0, e.g. "2.5" gives 2.5 and "abc" gives 0.0.
        return NumberUtils.toDouble(findPropertyValue("order"), 0);
    }

    protected String src() {
        return findPropertyValue("src");
    }

    protected ViewModes viewModes() {
        return new ViewModes(findPropertyValue("viewmodes"));
    }

    protected String description() {
        return findPropertyValue("description");
    }

    protected Locale locale() {
        return locale;
    }

    protected String direction() {
        return direction;
    }

    protected Map<String, Map<String, String>> tags() {
        return tags;
    }

    protected Integer height() {
        String propertyValue = findPropertyValue("height");
        // A missing or empty value gives 0; anything else must parse as an int, so "100px" throws
        // NumberFormatException.
        if (StringUtils.isEmpty(propertyValue)) {
            return 0;
        }
        return Integer.parseInt(propertyValue);
    }

    protected Integer width() {
        String propertyValue = findPropertyValue("width");
        if (StringUtils.isEmpty(propertyValue)) {
            return 0;
        }
        return Integer.parseInt(propertyValue);
    }

    protected String findPropertyValue(final String propertyName) {
        // Names match case-insensitively and only entries with a non-null "value" count; if keys
        // like "Area" and "area" both match, which one's value is returned is not specified.
        Optional<String> propertyValue = properties
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(propertyName))
                .map(entry -> entry.getValue().get("value"))
                .filter(Objects::nonNull)
                .findAny();
        // Null when no property matches.
        return propertyValue.orElse(null);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Widget that = (Widget) o;

        // Equality uses the id and the exact runtime class only, so a Widget and a JsonWidget with
        // the same id are not equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Based on the id alone, consistent with equals.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public W3CWidgetConfiguration toW3CConfiguration() {
        // Preferences flatten each property to its "value" entry, skipping properties without one;
        // the Backbase configuration keeps the full property maps.
        Map<String, String> keyValueMap = properties.entrySet()
                .stream()
                .filter(e -> e.getValue().get("value") != null)
                .collect(Collectors.toMap(
                    Map.Entry::getKey,
                    e -> e.getValue().get("value")
                ));
        // Property keys are already unique in the map, so collecting them into preferences cannot
        // clash on duplicate keys.
        return new W3CWidgetConfigurationBuilder().withContent(src())
                .withId(id)
                .withName(name)
                .withHeight(height())
                .withWidth(width())
                .withViewmodes(viewModes().toString())
                .withPreferences(keyValueMap)
                .withDescription(description())
                .withLocale(locale())
                .withDir(direction())
                .build();
    }

    @Override
    public BackbaseWidgetConfiguration toBackbaseConfiguration() {
        // Like the W3C configuration, this one carries height and width, so their parse errors
        // surface here and in toMap() too.
        W3CWidgetConfigurationBuilder w3CWidgetConfigurationBuilder = new W3CWidgetConfigurationBuilder().withContent(src())
                .withId(id)
                .withName(name)
                .withHeight(height())
                .withWidth(width())
                .withViewmodes(viewModes().toString())
                .withDescription(description())
                .withLocale(locale())
                .withDir(direction());

        // Wraps the W3C builder, which holds no preferences, and adds the security profile, the
        // full property maps, the context item name and the tags.
        return new BackbaseWidgetConfigurationBuilder(w3CWidgetConfigurationBuilder)
                .withSecurityProfile(securityProfile)
                .withProperties(properties)
                .withContextItemName(contextItemName)
                .withTags(tags())
                .build();
    }

    @Override
    public Map<String, Object> toMap() {
        return toBackbaseConfiguration().toMap();
    }

    private void visit(final Consumer<Widget> consumer) {
        // When rendering is not required, the whole subtree is left out, including children that
        // would need rendering themselves.
        if (isRenderingRequired()) {
            consumer.accept(this);
            if (hasChildren()) {
                children().forEach(child -> child.visit(consumer));
            }
        }
    }

    // Required unless a "render.requires" value is set to something other than "render-bb-ssr".
    private boolean isRenderingRequired() {
        // The value is trimmed and a blank value counts as unset, so " render-bb-ssr " and "   "
        // give true while "client" gives false; the comparison is case-sensitive.
        return Optional.ofNullable(findPropertyValue(RENDER_REQUIRES_KEY))
            .map(StringUtils::trimToNull)
            .map(RENDER_BB_SSR::equals)
            .orElse(true);
    }

}
