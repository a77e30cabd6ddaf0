/*
 * Unchecked exception for a failed exchange with the content services, built from a message alone
 * or from a message together with the failure behind it.
 */
package com.galdalor.portal.foundation.integration.resource.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

/**
 * The content services could not be reached.
 */
public class ContentServicesCommunicationException extends FoundationRuntimeException {

    public ContentServicesCommunicationException(String message) {
        super(message);
    }

    /**
     * Passes the underlying failure to the superclass as the cause.
     */
    public ContentServicesCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
