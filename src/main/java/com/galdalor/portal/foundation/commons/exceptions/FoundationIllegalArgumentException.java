/*
 * Unchecked failure that carries only a message, so callers need not declare or catch it.
 */
package com.galdalor.portal.foundation.commons.exceptions;

/**
 * An argument the portal refuses.
 */
public class FoundationIllegalArgumentException extends FoundationRuntimeException {

    public FoundationIllegalArgumentException(String message) {
        super(message);
    }
}
