package com.galdalor.portal.foundation.commons.exceptions;

/**
 * Item data that cannot be stored.
 */
public class FoundationDataException extends FoundationException {

    public FoundationDataException(String message) {
        super(message);
    }
}
