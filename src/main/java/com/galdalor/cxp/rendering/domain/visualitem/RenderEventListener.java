package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.events.RenderingCompletedEvent;

/**
 * Listener for rendering events.
 */
public interface RenderEventListener {

  /**
   * Notify this listener that rendering has completed.
   *
   * @param event the render event
   */
  void onRenderingCompleted(RenderingCompletedEvent event);

}
