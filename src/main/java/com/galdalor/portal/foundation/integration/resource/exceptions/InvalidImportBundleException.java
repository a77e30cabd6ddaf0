package com.galdalor.portal.foundation.integration.resource.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;

/**
 * An import bundle whose content is not valid.
 */
public class InvalidImportBundleException extends FoundationException {

    public InvalidImportBundleException(String message) {
        super(message);
    }
}
