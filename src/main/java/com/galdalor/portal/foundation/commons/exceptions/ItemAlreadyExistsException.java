package com.galdalor.portal.foundation.commons.exceptions;

/**
 * An item of that name already exists.
 */
public class ItemAlreadyExistsException extends FoundationDataException {

    public ItemAlreadyExistsException(String message) {
        super(message);
    }
}
