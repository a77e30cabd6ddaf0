/*
 * Marks each style element in the document head with data-cxp-inlinestyle, which holds the hash
 * code of its content. Style elements in the body and the content itself are left unchanged.
 */
package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.util.Assert;

public class StyleTagResolver extends BaseTagResolver {

  public StyleTagResolver(RenderContext renderContext) {
    super(renderContext);
  }

  @Override
  public void resolve(Document document, String widgetUuid, Path widgetFolderPath) {
    Assert.notNull(document, "document must not be null");
    final Elements elements = document.head().getElementsByTag("style");

    for (Element e : elements) {
      final String original = e.html();
      e.attr("data-cxp-inlinestyle", Integer.toString(original.hashCode()));
    }
  }

}
