/*
 * Unchecked root of the portal's failures, so callers need not declare it; like the checked root,
 * it is built from a message, a cause or both.
 */
package com.galdalor.portal.foundation.commons.exceptions;

/**
 * Unchecked base of the portal's failures.
 */
public class FoundationRuntimeException extends RuntimeException {

    public FoundationRuntimeException(String message) {
        super(message);
    }

    public FoundationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FoundationRuntimeException(Throwable cause) {
        super(cause);
    }
}
