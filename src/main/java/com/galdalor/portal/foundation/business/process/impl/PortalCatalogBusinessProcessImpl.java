/*
 * Lists the items stored directly under a portal, optionally filtered. It first checks that the
 * portal exists under the server context and then asks the item service for that portal's items.
 * The item service is called with no upper limit.
 */
package com.galdalor.portal.foundation.business.process.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.portal.foundation.business.process.PortalCatalogBusinessProcess;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.Sorter;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * A portal's catalog: the items stored under the portal that match a filter.
 */
@Service
public class PortalCatalogBusinessProcessImpl implements PortalCatalogBusinessProcess {

    private final ItemStore store;
    private final ItemBusinessService<Item> itemBusinessService;

    public PortalCatalogBusinessProcessImpl(ItemStore store, ItemBusinessService<Item> itemBusinessService) {
        this.store = store;
        this.itemBusinessService = itemBusinessService;
    }

    @Override
    public List<Item> getPortalCatalogItems(String portalName, Filter filter, Sorter sorter)
        throws ItemNotFoundException {
        // The result is discarded: the call only makes a missing portal fail with
        // ItemNotFoundException instead of returning an empty list.
        store.get(SERVER_CONTEXT, portalName);
        // -1 asks for every matching item; the service takes the sorter before the filter, the
        // reverse of this method.
        return itemBusinessService.getItems(portalName, sorter, filter, -1);
    }
}
