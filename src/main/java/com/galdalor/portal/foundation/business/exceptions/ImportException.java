package com.galdalor.portal.foundation.business.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;

/**
 * An import that could not be carried out.
 */
public class ImportException extends FoundationException {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
