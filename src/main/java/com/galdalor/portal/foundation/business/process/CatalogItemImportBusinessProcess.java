package com.galdalor.portal.foundation.business.process;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundle;

/**
 * Imports items into the enterprise catalog.
 */
public interface CatalogItemImportBusinessProcess {

    /**
     * @param excludedItemNames names of bundled items that are not imported
     */
    void importBundleToEnterpriseCatalog(FilesystemImportBundle bundle, String[] excludedItemNames)
        throws FoundationException;
}
