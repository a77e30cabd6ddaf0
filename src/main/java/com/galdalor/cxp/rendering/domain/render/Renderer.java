package com.galdalor.cxp.rendering.domain.render;

import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;

/**
 * Renders a visual item.
 */
public interface Renderer {
  void render(VisualItem widget);
}
