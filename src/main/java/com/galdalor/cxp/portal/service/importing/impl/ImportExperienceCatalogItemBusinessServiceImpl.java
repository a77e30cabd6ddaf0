/*
 * Puts an imported item at the top level of its portal. It first asks the portal business service
 * for the portal named by the item's context. It then sets state and parent on the caller's own
 * object and saves it.
 */
package com.galdalor.cxp.portal.service.importing.impl;

import com.galdalor.cxp.portal.service.importing.ImportExperienceCatalogItemBusinessService;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.State;

import org.springframework.stereotype.Service;

/**
 * Imports an item into its portal's catalog: a root item of the portal in state ASSIGNED.
 */
@Service
public class ImportExperienceCatalogItemBusinessServiceImpl implements ImportExperienceCatalogItemBusinessService {

    private final ItemStore store;
    private final PortalBusinessService portalBusinessService;

    public ImportExperienceCatalogItemBusinessServiceImpl(ItemStore store,
                                                          PortalBusinessService portalBusinessService) {
        this.store = store;
        this.portalBusinessService = portalBusinessService;
    }

    @Override
    public Item importExperienceCatalogItem(Item item) throws FoundationException {
        // The returned portal is discarded; the call runs before the item is changed, so if it
        // throws, the item is left as it was.
        portalBusinessService.getUntransformedPortal(item.getContextItemName());
        item.setState(State.ASSIGNED);
        // Any parent the package gave the item is dropped, so an item from a nested position still
        // lands at the top level.
        item.setParentItemName(null);
        // The item is saved under its own context item name, and callers get the item the store
        // returns.
        return store.save(item.getContextItemName(), item);
    }
}
