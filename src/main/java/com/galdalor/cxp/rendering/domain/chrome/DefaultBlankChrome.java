package com.galdalor.cxp.rendering.domain.chrome;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;

import java.util.function.Consumer;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Chrome class rendering a plain div holding the data-chrome and data-widget-holder attributes
 */
public final class DefaultBlankChrome extends ChromeElement implements Chrome {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeElement.class);

    /**
     * Wrap the given html element with a wrapper element. The current element will be appended as a child and returned to callback.
     *
     * @param widgetElement the element to wrap
     * @param callback callback for updated widget element
     */
    @Override
    public void wrap(final Element widgetElement, final Consumer<Element> callback) throws RenderingException {
        Assert.notNull(widgetElement, "widgetElement cannot be null");
        Assert.notNull(callback, "callback cannot be null");

        // Throws until render has appended the chrome div.
        if (children().isEmpty()) {
            LOGGER.debug("Chrome is not rendered");
            throw new RenderingException("Chrome is not rendered. ");
        }

        Element chromeElement = child(0);
        // The widget goes straight into the chrome div, with no holder lookup.
        chromeElement.appendChild(widgetElement);

        callback.accept(chromeElement);
    }

    /**
     * Renders the chrome element on the basis of {@link RenderContext}, appends it to this Chrome
     * and sends this Chrome back using the callback function.
     */
    @Override
    public void render(final RenderContext renderContext, final Consumer<Chrome> callback) {
        Element chromeElement = renderChromeElement(renderContext);
        // Each call appends one more child, but wrap only ever uses the first.
        this.appendChild(chromeElement);
        callback.accept(this);
    }

    Element renderChromeElement(RenderContext renderContext) {
        return renderContext.model(map -> {
            Attributes chromeAttributes = new Attributes();
            // The chrome name comes from the model's "name" entry. data-widget-holder is an empty
            // marker attribute, the same one TemplatedChrome searches for.
            chromeAttributes.put("data-chrome", java.util.Objects.toString(map.get("name"), ""));
            chromeAttributes.put("data-widget-holder", "");

            return new Element(Tag.valueOf("div"), "", chromeAttributes);
        });
    }
}
