/*
 * Rewrites the src attribute of each img element in a widget document to a url the browser can
 * request, using the url resolution shared by the base class.
 */
package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.util.Assert;

public final class ImageTagResolver extends BaseTagResolver {

  public ImageTagResolver(RenderContext renderContext) {
    super(renderContext);
  }

  @Override
  public void resolve(final Document document, final String widgetUuid, final Path widgetFolderPath) {
    Assert.notNull(document, "document must not be null");
    final Elements imgelements = document.getElementsByTag("img");

    for (Element e : imgelements) {
      final String src = e.attr("src");
      // Images with a missing or empty src are left as they are; site-relative and absolute paths
      // pass through, and other paths are prefixed with the widget folder path.
      if (StringUtils.isNotEmpty(src)) {
        final String resolvedSrc = resolveUrl(src, widgetFolderPath);
        e.attr("src", resolvedSrc);
      }
    }
  }

}
