package com.galdalor.cxp.rendering;

import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.ChromeContextEnrichment;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.render.Renderer;
import com.galdalor.cxp.rendering.domain.render.WidgetRenderer;
import com.galdalor.cxp.rendering.domain.visualitem.Renderable;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Single shared renderer handed out by getInstance. The constructor is package-private, so code in
 * other packages cannot create a second instance.
 */
public final class DefaultRenderService implements RenderService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultRenderService.class);
    private final ResourceReader resourceReader;
    /**
     * Written and read only inside the synchronized getInstance, so the class lock guards every
     * access.
     */
    private static DefaultRenderService DEFAULT_RENDER_SERVICE;

    /**
     * Default Render Service constructor
     *
     * @param resourceReader Resource Reader service
     */
    DefaultRenderService(ResourceReader resourceReader) {
        this.resourceReader = resourceReader;
    }

    /**
     * Gets a singleton instance for Default Render Service
     *
     * @param resourceReader Resource Reader service used when the instance is first created
     * @return Default Render Service instance
     */
    public static synchronized RenderService getInstance(final ResourceReader resourceReader) {
        // A later call with a different resourceReader still gets the first instance and its
        // reader.
        if (null == DEFAULT_RENDER_SERVICE) {
            DEFAULT_RENDER_SERVICE = new DefaultRenderService(resourceReader);
        }
        return DEFAULT_RENDER_SERVICE;
    }

    /**
     * Renders provided VisualItem and its children into html
     *
     * @param visualItem the visual item to render
     * @param globalRenderContext the render context
     * @return String with html
     */
    @Override
    public String render(final VisualItem visualItem, final GlobalRenderContext globalRenderContext) {
        Assert.notNull(visualItem, "visualItem is required");
        Assert.notNull(globalRenderContext, "globalRenderContext is required");

        // Items are rendered in place through the flat list. rebuild and toHtml then work on the
        // same root, so rendering has to finish first.
        renderAsFlatList(visualItem, globalRenderContext);
        visualItem.rebuild();

        return visualItem.toHtml();
    }

    /**
     * Renders provided VisualItem and its children as a flat list
     *
     * @param visualItem the visual item to render
     * @param globalRenderContext the render context
     */
    private void renderAsFlatList(final VisualItem visualItem, GlobalRenderContext globalRenderContext) {
        // The chrome is resolved once per render call and reaches every item through the returned
        // context.
        GlobalRenderContext enhancedContext = enrichGlobalContext(visualItem, globalRenderContext);
        List<VisualItem> visualItems = visualItem.toFlatList();
        // The timing covers only item rendering, not chrome lookup or flattening.
        long beginRenderTime = System.currentTimeMillis();
        renderVisualItems(visualItems, enhancedContext);
        long endRenderTime = System.currentTimeMillis();
        LOGGER.debug("Total render time took {}ms", endRenderTime - beginRenderTime);
    }

    private GlobalRenderContext enrichGlobalContext(VisualItem visualItem, GlobalRenderContext globalRenderContext) {
        Path chromePath = visualItem.determineCustomChromePath();
        ChromeContextEnrichment chromeContextEnrichment = new ChromeContextEnrichment(chromePath, resourceReader);
        return globalRenderContext.enrichWith(Chrome.class, chromeContextEnrichment.fetch());
    }

    /**
     * Renders provided collection of VisualItems
     *
     * @param visualItems The visual items to render
     * @param globalRenderContext the render context
     * @return the visual items whose rendering completed
     */
    protected List<VisualItem> renderVisualItems(final List<VisualItem> visualItems, final GlobalRenderContext globalRenderContext) {
        // The stream is sequential, so items render in list order. Items whose rendering did not
        // complete are left out of the returned list but are not removed from the tree.
        return visualItems
                .stream()
                .map(visualItem -> {
                    // Each item gets its own WidgetRenderer, and all of them share the same
                    // enriched context.
                    Renderer renderer = new WidgetRenderer(resourceReader, globalRenderContext);
                    visualItem.render(renderer);
                    return visualItem;
                })
                .filter(Renderable::renderingCompleted)
                .collect(Collectors.toList());
    }

}
