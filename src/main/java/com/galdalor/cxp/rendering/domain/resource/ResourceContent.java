/*
 * Immutable holder for start-file text plus the path it came from, able to replace itself with a
 * minimal HTML page that reports an error in the browser console. Equality and hashing use only
 * the text, so two contents from different paths with the same text are equal.
 */
package com.galdalor.cxp.rendering.domain.resource;

import static java.lang.String.format;
import static org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript;

import org.apache.commons.lang3.StringUtils;

public final class ResourceContent {

  private final String content;

  /**
   * Null when created from text alone, including every error page made by convertToError.
   */
  private final String originalPath;

  public ResourceContent(final String content, final String originalPath) {
    this.content = content;
    this.originalPath = originalPath;
  }

  public ResourceContent(final String content) {
    this.content = content;
    this.originalPath = null;
  }

  @Override
  public String toString() {
    return content;
  }

  /**
   * True for null or empty text; whitespace-only text counts as content.
   */
  public boolean isEmpty() {
    return StringUtils.isEmpty(content);
  }

  public ResourceContent convertToError(final String errorMessage) {
    final String jsCommand;
    // Either way, escapeEcmaScript keeps the values inside the single-quoted JavaScript string: a
    // message like it's broken becomes it\'s broken.
    if (originalPath == null) {
      final String jsCommandFormat = "console.error('Error detected in unknown start file. Error: %s');";
      jsCommand = format(
          jsCommandFormat,
          escapeEcmaScript(errorMessage)
      );
    } else {
      final String jsCommandFormat = "console.error('Error detected in start file %s. Error: %s');";
      jsCommand = format(
          jsCommandFormat,
          escapeEcmaScript(originalPath),
          escapeEcmaScript(errorMessage)
      );
    }

    final String alternativeStartFile = format(
        "<html><body><script>%s</script></body></html>", jsCommand);
    return new ResourceContent(alternativeStartFile);
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    final ResourceContent otherContent = (ResourceContent) other;
    return this.content.equals(otherContent.content);
  }

  @Override
  public int hashCode() {
    return this.content.hashCode();
  }

}
