/*
 * Rewrites the script elements in a widget document's head and body. Each non-empty src is
 * resolved through the base class into a url the browser can request. When a CSP nonce is set in
 * the global render context, each script, inline or referenced, gets it as a nonce attribute. Head
 * scripts are handled before body scripts.
 */
package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ReferencedScriptTagResolver extends BaseTagResolver {

  public ReferencedScriptTagResolver(RenderContext renderContext) {
    super(renderContext);
  }

  @Override
  public void resolve(final Document document, final String widgetUuid, final Path widgetFolderPath) {
    final Elements headScriptElements = document.head().getElementsByTag("script");
    final Elements bodyScriptElements = document.body().getElementsByTag("script");

    resolveInlineOrReferencedScripts(headScriptElements, widgetFolderPath);
    resolveInlineOrReferencedScripts(bodyScriptElements, widgetFolderPath);
  }

  void resolveInlineOrReferencedScripts(final Elements scriptElements, final Path startFileDir) {
    // The nonce is read once per call and shared by all elements in the list; a missing or empty
    // nonce adds no attribute.
    final String nonce = getCspNonce();
    scriptElements.forEach((scriptElement) -> {
      final String src = scriptElement.attr("src");
      if (StringUtils.isNotEmpty(src)) {
        final String resolvedSrc = resolveUrl(src, startFileDir);
        scriptElement.attr("src", resolvedSrc);
      }
      if (StringUtils.isNotEmpty(nonce)) {
        scriptElement.attr("nonce", nonce);
      }
    });
  }

}
