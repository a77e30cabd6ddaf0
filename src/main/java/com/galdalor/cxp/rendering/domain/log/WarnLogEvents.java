/*
 * Holds warning log templates for misuse of the HTML sanitization helper; the second takes one {}
 * argument naming the type received.
 */
package com.galdalor.cxp.rendering.domain.log;

public final class WarnLogEvents {

  public static final String NULL_PARAMETER_FOR_HTML_SANITIZATION_HELPER =
      "Null parameter given to the HTML sanitization helper. Check how the helper is used inside the hbs page";

  public static final String INVALID_PARAMETER_FOR_HTML_SANITIZATION_HELPER =
      "Invalid parameter given to the HTML sanitization helper. Expected a string, got {}. Check how the helper is used inside the hbs page";

  private WarnLogEvents() {

  }

}
