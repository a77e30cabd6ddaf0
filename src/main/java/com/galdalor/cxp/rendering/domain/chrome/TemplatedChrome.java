package com.galdalor.cxp.rendering.domain.chrome;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;
import com.galdalor.cxp.rendering.domain.preprocessor.PreProcessor;
import com.galdalor.cxp.rendering.domain.preprocessor.handlebars.HandlebarsPreProcessor;
import com.galdalor.cxp.rendering.domain.render.ChromeRenderer;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;

import java.util.Optional;
import java.util.function.Consumer;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Chrome class based on a template, pre-processed with handlebars.
 *
 * 1. Pre-preprocessing of chrome file content for any template keywords enabled
 * 2. Rendering the chrome with processed chrome content
 * 3. Appending the widget html content to the nested element marked with the data-widget-holder attribute
 */
public final class TemplatedChrome extends ChromeElement implements Chrome {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplatedChrome.class);
    private final ResourceContent resourceContent;
    private final ChromeRenderer chromeRenderer = new ChromeRenderer();
    private final PreProcessor preProcessor = HandlebarsPreProcessor.instance();

    /**
     * TemplatedChrome constructor to wrap {@link ResourceContent} which can be html template.
     *
     * @param resourceContent the chrome template content
     */
    public TemplatedChrome(final ResourceContent resourceContent) {
        this.resourceContent = resourceContent;
    }

    /**
     * Pre-processes the chrome template and renders the Chrome element.
     *
     * @param renderContext on the basis of which Chrome element will be rendered
     * @param callback      callback for updated Chrome object
     */
    @Override
    public void render(final RenderContext renderContext, final Consumer<Chrome> callback) {
        Assert.notNull(renderContext, "renderContext should not be null");
        Assert.notNull(callback, "callback for Chrome object should not be null");
        // When preprocessing yields nothing, no element is appended and the callback is never
        // called, so a later wrap throws RenderingException.
        Optional<ResourceContent> preProcessedChromeContent = preProcessor.preprocess(resourceContent, renderContext);
        preProcessedChromeContent.ifPresent(c -> {
            Element chromeElement = chromeRenderer.render(c);
            // Repeated calls append more children, and wrap only reads the first.
            this.appendChild(chromeElement);
            callback.accept(this);
        });
    }

    /**
     * Wrap the given html element with a wrapper element. The current element will be appended as a child and returned to callback.
     *
     * @param widgetElement the element to wrap
     * @param callback      callback for updated widget element
     */
    @Override
    public void wrap(final Element widgetElement, final Consumer<Element> callback) throws RenderingException {
        Assert.notNull(widgetElement, "widgetElement should not be null");
        Assert.notNull(callback, "callback for Element object should not be null");
        if (children().isEmpty()) {
            LOGGER.debug("Chrome is not rendered");
            throw new RenderingException("Chrome is not rendered. ");
        }

        Element chromeElement = child(0);
        // Searches the chrome root itself and its descendants. With several holders, the widget
        // goes into the first one in document order.
        Elements elements = chromeElement.getElementsByAttribute("data-widget-holder");
        // With no holder, the widget is passed back unwrapped and the chrome markup is left out of
        // the result.
        if (elements.isEmpty()) {
            callback.accept(widgetElement);
            return;
        }
        Element widgetHolder = elements.first();
        widgetHolder.appendChild(widgetElement);

        // The callback receives the chrome root rather than the holder, so the whole chrome
        // surrounds the widget.
        callback.accept(chromeElement);
    }
}
