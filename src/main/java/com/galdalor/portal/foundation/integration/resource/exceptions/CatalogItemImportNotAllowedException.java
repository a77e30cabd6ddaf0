package com.galdalor.portal.foundation.integration.resource.exceptions;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

/**
 * An item that may not be imported into that catalog.
 */
public class CatalogItemImportNotAllowedException extends FoundationRuntimeException {

    public CatalogItemImportNotAllowedException(String message) {
        super(message);
    }
}
