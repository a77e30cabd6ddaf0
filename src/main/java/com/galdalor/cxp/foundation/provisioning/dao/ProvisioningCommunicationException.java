package com.galdalor.cxp.foundation.provisioning.dao;

/**
 * Exception thrown when something went wrong during connecting or communicating with Provisioning service.
 */
public class ProvisioningCommunicationException extends RuntimeException {

    /**
     * Initializes communication exception with the given message.
     *
     * @param message The exception message.
     */
    public ProvisioningCommunicationException(String message) {
        super(message);
    }

    /**
     * Initializes provisioning exception with the given message and cause.
     *
     * @param message The exception message.
     * @param cause   The cause exception.
     */
    public ProvisioningCommunicationException(String message, Throwable cause) {
        // Keeping the cause preserves the stack trace of the RestClientException or
        // IllegalStateException that ProvisioningDao wraps here.
        super(message, cause);
    }

}
