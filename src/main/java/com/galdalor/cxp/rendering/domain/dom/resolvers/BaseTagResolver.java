package com.galdalor.cxp.rendering.domain.dom.resolvers;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.RenderContext;

import org.springframework.util.Assert;

/**
 * Holds the URL resolution and nonce lookup shared by the concrete tag resolvers.
 */
abstract class BaseTagResolver implements TagResolver {

  private final RenderContext renderContext;

  public BaseTagResolver(RenderContext renderContext) {
    this.renderContext = renderContext;
  }

  /**
   * Resolves the given resource url against the context root, the static resources root and the widget folder.
   *
   * @param resourceUrl       path to a resource given in a widget file
   * @param widgetFolderPath path to the folder of the widget
   * @return url that can be used by browser to request the resource
   */
  String resolveUrl(final String resourceUrl, final Path widgetFolderPath) {
    Assert.notNull(resourceUrl, "resourceUrl must not be null");
    Assert.notNull(widgetFolderPath, "widgetFolderPath must not be null");

    final GlobalRenderContext globalRenderContext = renderContext.getGlobalRenderContext();
    Path resourcePath = new Path(resourceUrl)
        .replaceContextRoot(globalRenderContext)
        .replaceWithStaticResourcesRoot(globalRenderContext);

    return makeResourceUrlRelativeToWidget(widgetFolderPath, resourcePath);
  }

  /**
   * Returns null when no "cspNonce" global is set. A non-String value there throws
   * ClassCastException.
   */
  String getCspNonce() {
    return (String) renderContext.getGlobalRenderContext().globals().get("cspNonce");
  }

  /**
   * Site-relative and absolute paths are kept as they are. Anything else is joined to the widget
   * folder path by plain concatenation with no separator added, so the folder's string form must
   * end with one.
   */
  private String makeResourceUrlRelativeToWidget(Path widgetFolderPath, Path resourcePath) {
    if (resourcePath.isSiteRelative()) {
      return resourcePath.toString();
    }
    if (resourcePath.isAbsolute()) {
      return resourcePath.toString();
    }
    return widgetFolderPath + resourcePath.toString();
  }

}
