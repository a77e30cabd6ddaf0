package com.galdalor.cxp.rendering.domain.preprocessor;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;

import java.util.Optional;

/**
 * Generic preprocessor interface to support different types of preprocessors. An instance of this class
 * should be available for each type of file processed.
 */
public interface PreProcessor {

  /**
   * Processes the given resource content in the given render context.
   *
   * @param resource      original unhandled resource content
   * @param renderContext context the resource is processed in
   * @return processed resource.
   */
  Optional<ResourceContent> preprocess(ResourceContent resource, RenderContext renderContext);

}
