/*
 * Stand-in for the outside JWT library: thrown when a token's signature or expiry is not valid.
 */
package com.galdalor.buildingblocks.jwt.internal.exception;

public class InternalJwtException extends RuntimeException {

    public InternalJwtException(String message) {
        super(message);
    }

    public InternalJwtException(String message, Throwable cause) {
        super(message, cause);
    }
}
