/*
 * Stand-in for the outside JWT library: thrown when a token cannot be parsed.
 */
package com.galdalor.buildingblocks.jwt.core.exception;

public class JsonWebTokenException extends RuntimeException {

    public JsonWebTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
