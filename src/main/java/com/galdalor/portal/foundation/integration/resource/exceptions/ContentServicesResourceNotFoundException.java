package com.galdalor.portal.foundation.integration.resource.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

/**
 * A resource the content services do not hold.
 */
public class ContentServicesResourceNotFoundException extends FoundationRuntimeException {

    public ContentServicesResourceNotFoundException(String message) {
        super(message);
    }
}
