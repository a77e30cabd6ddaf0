/*
 * Supplies one shared, stateless PreProcessor for Soy content whose preprocess call hands back the
 * same ResourceContent object inside a non-empty Optional, so a caller doing orElse on the result
 * gets the input unchanged.
 */
package com.galdalor.cxp.rendering.domain.preprocessor.soy;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.preprocessor.PreProcessor;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;

import java.util.Optional;

public final class SoyPreProcessor implements PreProcessor {

  private static final PreProcessor INSTANCE = new SoyPreProcessor();

  public static PreProcessor instance() {
    return INSTANCE;
  }

  /**
   * Soy preprocessor that recognises the media type but leaves the content unchanged.
   */
  @Override
  public Optional<ResourceContent> preprocess(ResourceContent resourceContent,
      RenderContext renderContext) {
    return Optional.of(resourceContent);
  }
}
