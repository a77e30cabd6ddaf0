/*
 * Exception for a resource that could not be written, carrying a message and, in the second
 * constructor, the failure that stopped the write.
 */
package com.galdalor.portal.foundation.integration.resource.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;

/**
 * A resource that could not be written.
 */
public class ResourceWriteException extends FoundationException {

    public ResourceWriteException(String message) {
        super(message);
    }

    public ResourceWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
