/*
 * Checked root of the portal's failures, built from a message, a cause or both;
 * ItemNotFoundException and FoundationDataException extend it.
 */
package com.galdalor.portal.foundation.commons.exceptions;

/**
 * Checked base of the portal's business failures.
 */
public class FoundationException extends Exception {

    public FoundationException(String message) {
        super(message);
    }

    public FoundationException(String message, Throwable cause) {
        super(message, cause);
    }

    public FoundationException(Throwable cause) {
        super(cause);
    }
}
