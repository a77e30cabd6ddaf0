package com.galdalor.portal.foundation.commons.exceptions;

/**
 * The requested item does not exist.
 */
public class ItemNotFoundException extends FoundationException {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
