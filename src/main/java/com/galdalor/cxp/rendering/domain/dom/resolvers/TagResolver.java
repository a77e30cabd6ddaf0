package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;

import org.jsoup.nodes.Document;

/**
 * Resolves tags in a widget document, such as images, styles and scripts, in the context
 * of serving the widget from the renderer.
 */
public interface TagResolver {

  /**
   * Implementations change the document in place and return nothing.
   */
  void resolve(final Document document, final String widgetUuid, final Path widgetFolderPath);
}
