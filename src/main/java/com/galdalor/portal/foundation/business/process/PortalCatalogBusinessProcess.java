/*
 * Contract for listing the items of a named portal's catalog, narrowed by a Filter and ordered by
 * a Sorter; the lookup by portal name declares ItemNotFoundException.
 */
package com.galdalor.portal.foundation.business.process;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.Sorter;

import java.util.List;

/**
 * Reads a portal's catalog.
 */
public interface PortalCatalogBusinessProcess {

    List<Item> getPortalCatalogItems(String portalName, Filter filter, Sorter sorter) throws ItemNotFoundException;
}
