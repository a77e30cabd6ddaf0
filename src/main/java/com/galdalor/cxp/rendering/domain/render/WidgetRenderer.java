package com.galdalor.cxp.rendering.domain.render;

import com.galdalor.cxp.rendering.domain.configuration.w3c.Content;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.events.RenderingCompletedEvent;
import com.galdalor.cxp.rendering.domain.preprocessor.PreProcessor;
import com.galdalor.cxp.rendering.domain.preprocessor.PreprocessorType;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;
import com.galdalor.cxp.rendering.domain.visualitem.RenderEventListener;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.util.Optional;

import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.util.Assert;

/**
 * The WidgetRenderer is responsible for rendering a single widget into a jsoup document.  It reads
 * the start file of the widget, preprocesses it, parses it and sends a completion event with the
 * parsed document.  Listeners of the event can then further process the document.  The widget
 * renderer does not process or modify the document in any way.
 */
public final class WidgetRenderer extends BaseRenderer implements Renderer {

  private static final Logger LOGGER = LoggerFactory.getLogger(WidgetRenderer.class);

  private final ResourceReader resourceReader;
  private final GlobalRenderContext globalRenderContext;

  public WidgetRenderer(ResourceReader resourceReader,
      GlobalRenderContext globalRenderContext) {
    this.resourceReader = resourceReader;
    this.globalRenderContext = globalRenderContext;
  }

  /**
   * Render a single widget into an HTML Document.
   *
   * @param visualItem the widget to render
   */
  @Override
  public void render(VisualItem visualItem) {
    ResourceContent sourceContent = visualItem.fetchStartFile(resourceReader);
    if (sourceContent.isEmpty()) {
      return;
    }

    // Let the model preprocess start-file
    Optional<ResourceContent> preProcessedResult = preProcessStartFile(sourceContent, visualItem);
    ResourceContent resultingContent = preProcessedResult.orElse(sourceContent);
    Document doc = parse(resultingContent);

    RenderContext renderContext = new RenderContext(visualItem.id(), visualItem.toMap(),
        globalRenderContext);
    fireEvent(visualItem, renderContext, doc);
  }

  /**
   * Preprocess the content of a widget before rendering.
   *
   * @param resourceContent the content of a widget
   * @return the modified content of a widget
   */
  Optional<ResourceContent> preProcessStartFile(ResourceContent resourceContent,
      VisualItem visualItem) {
    if (resourceContent == null || resourceContent.isEmpty()) {
      return Optional.empty();
    }

    LOGGER.debug("pre render widget");
    MediaType mediaType = determineMediaTypeOfWidgetStartFile(
        visualItem.toW3CConfiguration());
    PreProcessor preprocessor = PreprocessorType.findByMediaType(mediaType);
    RenderContext renderContext = new RenderContext(visualItem.id(), visualItem.toMap(),
        globalRenderContext);
    return preprocessor.preprocess(resourceContent, renderContext);
  }

  private MediaType determineMediaTypeOfWidgetStartFile(W3CWidgetConfiguration widgetConfiguration) {
    Assert.notNull(widgetConfiguration, "w3CWidgetConfiguration is required");

    Content content = widgetConfiguration.content();
    if (content == null) {
      return null;
    }

    return content.type();
  }

  /**
   * The resourceContent parameter is preprocessed before being passed in which allows for any
   * widget type-specific translations to take place. Parse the resourceContent and return the
   * result as a Jsoup Document.
   *
   * @param resourceContent the contents of the widget
   * @return the preprocessed contents as a Jsoup Document
   */
  Document parse(ResourceContent resourceContent) {
    return parseHtml(resourceContent.toString());
  }

  /**
   * Notifies the listener that the document has been rendered.
   */
  private void fireEvent(RenderEventListener listener, RenderContext context, Document document) {
    RenderingCompletedEvent event = new RenderingCompletedEvent(document, context);
    listener.onRenderingCompleted(event);
  }

}
