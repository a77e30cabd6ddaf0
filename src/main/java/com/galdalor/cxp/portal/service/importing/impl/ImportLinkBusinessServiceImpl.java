/*
 * Imports a link into the portal its context names. It looks up that portal first, then saves the
 * link under the same context name and returns what the store gives back.
 */
package com.galdalor.cxp.portal.service.importing.impl;

import com.galdalor.cxp.portal.service.importing.ImportLinkBusinessService;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.model.Link;

import org.springframework.stereotype.Service;

/**
 * Imports a link into the portal its model names, creating it or replacing the link of the same name.
 */
@Service
public class ImportLinkBusinessServiceImpl implements ImportLinkBusinessService {

    private final ItemStore store;
    private final PortalBusinessService portalBusinessService;

    public ImportLinkBusinessServiceImpl(ItemStore store, PortalBusinessService portalBusinessService) {
        this.store = store;
        this.portalBusinessService = portalBusinessService;
    }

    @Override
    public Link importLink(Link link) throws FoundationException {
        // The portal is discarded; the lookup runs before the save, so if it throws, nothing is
        // stored.
        portalBusinessService.getUntransformedPortal(link.getContextItemName());
        // The cast throws ClassCastException if save returns an item that is not a Link.
        return (Link) store.save(link.getContextItemName(), link);
    }
}
