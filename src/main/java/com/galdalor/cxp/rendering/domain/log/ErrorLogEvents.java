/*
 * Holds message templates for error logs, where each {} is a placeholder that a logger argument
 * fills in.
 */
package com.galdalor.cxp.rendering.domain.log;

public final class ErrorLogEvents {

  public static final String START_FILE_NOT_FOUND =
      "Cannot get start file with absolute url {}. Resolve the reference to the start file";

  public static final String START_FILE_URL_MALFORMED =
      "Could not convert start file with absolute url '{}'. The start file must have a valid URL";

  public static final String GLOBAL_VARIABLE_IS_NOT_PRESENT =
      "'{}' Global Render Context variable is not set. Global Render Context variables must be set";

  public static final String CHROME_IS_NOT_RENDERED =
      "Chrome is not rendered. Invoke the render method before wrap.";

  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private ErrorLogEvents() {

  }
}
