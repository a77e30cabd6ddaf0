/*
 * Contract for importing a single item into an experience's catalog and returning the item as
 * stored.
 */
package com.galdalor.cxp.portal.service.importing;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;

/**
 * Imports items into an experience's catalog.
 */
public interface ImportExperienceCatalogItemBusinessService {

    Item importExperienceCatalogItem(Item item) throws FoundationException;
}
