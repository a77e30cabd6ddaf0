package com.galdalor.portal.foundation.business.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

/**
 * A package item that cannot be read or imported.
 */
public class ImportPackageException extends FoundationRuntimeException {

    public ImportPackageException(String message) {
        super(message);
    }

    public ImportPackageException(Throwable cause) {
        super(cause);
    }
}
