/*
 * Unchecked error raised when talking to the provisioning server fails, optionally wrapping the
 * underlying cause.
 */
package com.galdalor.cxp.provisioning.repository;

public class ProvisioningCommunicationException extends RuntimeException {
    public ProvisioningCommunicationException(String message) {
        super(message);
    }

    public ProvisioningCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
