/*
 * Unchecked exception for a failed export; ExportService wraps I/O and missing-repository errors
 * in it with the cause.
 */
package com.galdalor.portal.contentservices.business.exception;

public class ExportException extends RuntimeException {

    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
