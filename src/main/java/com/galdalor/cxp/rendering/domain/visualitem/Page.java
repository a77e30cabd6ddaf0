/*
 * Page variant of Widget that, once its start file has been rendered, keeps a page-level virtual
 * DOM, reflows it against its W3C configuration and finalises it on rebuild, both only while
 * renderingCompleted() is true; a non-empty chromeSrc property selects a custom chrome.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.dom.PageVirtualDom;
import com.galdalor.cxp.rendering.domain.events.RenderingCompletedEvent;

import org.apache.commons.lang3.StringUtils;

public class Page extends Widget {

  private static final String CUSTOM_CHROME_PROPERTY_NAME = "chromeSrc";

  public Page(VisualItemBuilder visualItemBuilder) {
    super(visualItemBuilder);
  }

  @Override
  public void onRenderingCompleted(RenderingCompletedEvent event) {
    // Each completion event replaces any earlier DOM with one built from the event's parsed
    // document and context.
    dom = new PageVirtualDom(event.source(), id(), order(), event.context());
    if (renderingCompleted()) {
      dom.reflow(this.toW3CConfiguration());
    }
  }

  @Override
  protected void rebuildCompleted() {
    if (renderingCompleted()) {
      dom.finalizeDom();
    }
  }

  @Override
  public Path determineCustomChromePath() {
    String customChromePath = findPropertyValue(CUSTOM_CHROME_PROPERTY_NAME);
    if (StringUtils.isEmpty(customChromePath)) {
      return null;
    }

    return new Path(customChromePath);
  }

}
