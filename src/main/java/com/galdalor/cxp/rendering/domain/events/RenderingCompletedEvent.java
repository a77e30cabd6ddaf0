package com.galdalor.cxp.rendering.domain.events;

import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.jsoup.nodes.Document;

/**
 * Signals that rendering of a document has been completed; carries the rendered document
 * and its {@link RenderContext}.
 */
public class RenderingCompletedEvent implements Event {

  private final Document document;
  private final RenderContext renderContext;

  /**
   * Both references are stored as given, without null checks. Listeners see the same document
   * instance, including later changes.
   */
  public RenderingCompletedEvent(Document document, RenderContext renderContext) {
    this.document = document;
    this.renderContext = renderContext;
  }

  public Document source() {
    return document;
  }

  public RenderContext context() {
    return renderContext;
  }

}
