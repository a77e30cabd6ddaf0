/*
 * Prepares a widget document's script elements for the renderer, head first and then body. Scripts
 * with inline content are wrapped in a closure bound to the widget uuid and tagged with marker
 * attributes. Scripts without content have their src resolved and moved into data-src, which
 * leaves the browser no src to load. Each script also gets the CSP nonce when one is set.
 */
package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.dom.WidgetScriptWrapperService;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ScriptTagResolver extends BaseTagResolver {

  public ScriptTagResolver(RenderContext renderContext) {
    super(renderContext);
  }

  @Override
  public void resolve(final Document document, final String widgetUuid, final Path widgetFolderPath) {
    final Elements headScriptElements = document.head().getElementsByTag("script");
    final Elements bodyScriptElements = document.body().getElementsByTag("script");

    resolveInlineOrReferencedScripts(widgetUuid, headScriptElements, widgetFolderPath);
    resolveInlineOrReferencedScripts(widgetUuid, bodyScriptElements, widgetFolderPath);
  }

  void resolveInlineOrReferencedScripts(final String widgetUuid, final Elements scriptElements,
                                        final Path startFileDir) {
    final String nonce = getCspNonce();
    scriptElements.forEach((scriptElement) -> {
      final String text = scriptElement.html();
      // An element with both inline text and a src takes the inline branch, so its src is neither
      // resolved nor moved.
      if (StringUtils.isNotEmpty(text)) {
        resolveInlineScriptTag(scriptElement, widgetUuid);
      } else {
        resolveReferencedScriptTag(scriptElement, startFileDir);
      }
      if (StringUtils.isNotEmpty(nonce)) {
        scriptElement.attr("nonce", nonce);
      }
    });
  }

  void resolveInlineScriptTag(final Element element, final String widgetUuid) {

    final String type = element.attr("type");
    // Only untyped or text/javascript scripts are wrapped; other types keep their content and get
    // no markers, though the caller still adds the nonce.
    if (StringUtils.isEmpty(type) || type.equalsIgnoreCase("text/javascript")) {
      final String original = element.html();
      // The hash is taken from the text before wrapping, so identical inline scripts get the same
      // marker value.
      element.attr("data-cxp-inlinescript", Integer.toString(original.hashCode()));
      element.attr("data-cxp-script", widgetUuid);

      final String script = WidgetScriptWrapperService.wrapJavascriptInClosure(original, widgetUuid);
      // Old children are cleared first, and the wrapped script goes in as a DataNode, which jsoup
      // writes without HTML escaping.
      element.empty();
      element.appendChild(new DataNode(script, element.baseUri()));
    }
  }

  void resolveReferencedScriptTag(final Element scriptElement, final Path startFileDir) {
    final String src = scriptElement.attr("src");
    if (StringUtils.isNotEmpty(src)) {
      final String resolvedSrc = resolveUrl(src, startFileDir);
      scriptElement.attr("data-src", resolvedSrc);
      scriptElement.removeAttr("src");
    }
  }
}
