package com.galdalor.cxp.rendering;

import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;

/**
 * This contract represents the services to render portal content as an end-to-end resource, it expects a tree of
 * {@link VisualItem}s and a {@link GlobalRenderContext} for render execution.
 * <p>
 * Resulting render is returned as a String containing an html render.
 * </p>
 */
public interface RenderService {

    /**
     * This method renders a tree of {@link VisualItem}s, with a {@link GlobalRenderContext}, it returns a String as application/html
     */
    String render(VisualItem visualItem, GlobalRenderContext globalRenderContext);
}
