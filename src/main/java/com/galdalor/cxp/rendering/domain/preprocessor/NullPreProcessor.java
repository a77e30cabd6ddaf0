/*
 * Pass-through preprocessor that serves as the fallback for unmatched media types.
 */
package com.galdalor.cxp.rendering.domain.preprocessor;

import com.galdalor.cxp.rendering.domain.context.RenderContext;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;

import java.util.Optional;

/**
 * This preprocessor does nothing.
 */
public class NullPreProcessor implements PreProcessor {

  @Override
  public Optional<ResourceContent> preprocess(final ResourceContent content, final RenderContext renderContext) {
    // Optional.of throws on null content, so callers must pass a non-null resource.
    return Optional.of(content);
  }

}
