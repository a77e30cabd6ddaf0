package com.galdalor.cxp.rendering.domain.preprocessor;

import com.galdalor.cxp.rendering.domain.preprocessor.handlebars.HandlebarsPreProcessor;
import com.galdalor.cxp.rendering.domain.preprocessor.soy.SoyPreProcessor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;

/**
 * Enum PreprocessorTypes. This enum stores the different types of preprocessors supported and also a utility method to
 * resolve the preprocessor for a given {@link MediaType}.
 */
public enum PreprocessorType {

  HANDLEBARS(HandlebarsPreProcessor.instance()),
  SOY(SoyPreProcessor.instance()),

  /**
   * Fallback when no preprocessor matches. Check {@link #findByMediaType(MediaType)}.
   */
  UNKNOWN(new NullPreProcessor());

  /**
   * Filled in the static block. Enum constants are created before it runs, so they can be used as
   * values.
   */
  private static final Map<MediaType, PreprocessorType> preprocessors;

  static {
    preprocessors = new HashMap<>();
    // Keys match through MediaType.equals, which also compares parameters. A type that carries a
    // charset parameter therefore falls back to UNKNOWN.
    preprocessors.put(MediaType.parseMediaType("text/x-handlebars-template"), HANDLEBARS);
    preprocessors.put(MediaType.parseMediaType("application/x-soy"), SOY);
  }

  private final PreProcessor preProcessor;

  PreprocessorType(final PreProcessor preProcessor) {
    this.preProcessor = preProcessor;
  }

  /**
   * Retrieves the preprocessor for the provided {@link MediaType}.
   *
   * @param mediaType A MediaType
   * @return The preprocessor matching mediaType or the one of {@link #UNKNOWN} if not found.
   */
  public static PreProcessor findByMediaType(final MediaType mediaType) {
    // A null or unmapped mediaType also gives UNKNOWN, since HashMap accepts a null key lookup.
    return preprocessors.getOrDefault(mediaType, UNKNOWN).preProcessor;
  }
}
