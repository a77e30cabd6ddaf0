/*
 * Checked exception for rendering failures that carries only a message.
 */
package com.galdalor.cxp.rendering.domain.exceptions;

public class RenderingException extends Exception {

  public RenderingException(String message) {
    super(message);
  }

}
