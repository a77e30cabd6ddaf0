/*
 * Unchecked exception for a failed import: a missing bundle file, an uncleanable path, or an I/O
 * error.
 */
package com.galdalor.portal.contentservices.business.exception;

public class ImportException extends RuntimeException {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
