package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.util.Assert;

/**
 * Rewrites the href of each link element so it points to the resolved resource URL.
 */
public final class LinkTagResolver extends BaseTagResolver {

  public LinkTagResolver(RenderContext renderContext) {
    super(renderContext);
  }

  @Override
  public void resolve(final Document document, final String widgetUuid, final Path widgetFolderPath) {
    Assert.notNull(document, "document must not be null");

    for (Element e : document.getElementsByTag("link")) {
      final String href = e.attr("href");
      // Link elements without an href are skipped.
      if (StringUtils.isNotEmpty(href)) {
        e.attr("href", resolveUrl(href, widgetFolderPath));
      }
    }
  }

}
