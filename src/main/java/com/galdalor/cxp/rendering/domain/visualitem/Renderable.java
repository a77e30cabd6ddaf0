package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.render.Renderer;

/**
 * Represents an object that can be rendered into an HTML fragment.
 *
 */
public interface Renderable {

  /**
   * Renders this item with the given renderer.
   *
   * @param renderer the renderer to use for rendering
   */
  void render(Renderer renderer);

  /**
   * @return true when rendering has completed, else false
   */
  Boolean renderingCompleted();

  /**
   * Rebuilds this item.
   */
  void rebuild();

  String toHtml();
}
