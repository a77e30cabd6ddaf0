package com.galdalor.cxp.rendering.domain.chrome;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;

import java.util.function.Consumer;

import org.jsoup.nodes.Element;

/**
 * Chrome interface for elements which are rendered on the basis of a {@link RenderContext} and wrap widget elements
 */
public interface Chrome {

    /**
     * wrap chrome with widget element.
     *
     * @param widgetElement element to wrap with Chrome
     * @param callback callback for Updated Chrome element.
     */
    void wrap(final Element widgetElement, final Consumer<Element> callback) throws RenderingException;

    /**
     * Renders the Chrome element.
     *
     * @param renderContext on the basis of which Chrome element will be rendered
     * @param callback callback for updated Chrome object
     */
    void render(RenderContext renderContext, Consumer<Chrome> callback);
}
