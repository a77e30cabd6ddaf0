/*
 * Serves the three reading interfaces from one ItemStore. Items are looked up by context and name,
 * by uuid, or by listing a whole context. Results are type-checked for links and pages. The
 * Authentication parameters are accepted but never passed to the store, so every result is the
 * same whoever asks.
 */
package com.galdalor.cxp.portal.service.rendering.impl;

import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.portal.service.rendering.LinkModelReadingService;
import com.galdalor.cxp.portal.service.rendering.PageModelReadingService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Reads items, links and pages as the {@link ItemStore} holds them.
 */
@Service
public class ItemModelReadingServiceImpl
    implements ItemRawModelReadingService, LinkModelReadingService, PageModelReadingService {

    private final ItemStore store;

    public ItemModelReadingServiceImpl(ItemStore store) {
        this.store = store;
    }

    @Override
    public boolean exists(String contextItemName, String itemName) {
        // An absent item gives false rather than an exception, unlike the get-based reads below.
        return store.find(contextItemName, itemName).isPresent();
    }

    @Override
    public Item readModelByItemNameContextName(String contextItemName, String itemName)
        throws ItemNotFoundException {
        return store.get(contextItemName, itemName);
    }

    @Override
    public Item readModelWithChildren(String contextItemName, String itemName, Authentication authentication)
        throws ItemNotFoundException {
        // The authentication is not used; the children come straight from the store.
        return store.getWithChildren(contextItemName, itemName);
    }

    @Override
    public List<Item> getUntransformedItemsWithSpecificState(String contextItemName, State state) {
        // Loads every item of the context and keeps those whose state equals the argument by ==. A
        // null state matches items with no state, and an unknown context gives whatever findAll
        // returns for it.
        return store.findAll(contextItemName).stream()
            .filter(item -> item.getState() == state)
            .collect(Collectors.toList());
    }

    @Override
    public Link getLinkByContextNameAndItemName(String contextItemName, String linkName,
                                                Authentication authentication) throws ItemNotFoundException {
        Item item = store.get(contextItemName, linkName);
        // A stored item that is not a Link throws the same exception a missing link would, so
        // callers cannot tell the two cases apart.
        if (!(item instanceof Link)) {
            throw new ItemNotFoundException("No link " + linkName + " in " + contextItemName);
        }
        return (Link) item;
    }

    @Override
    public Page getPageByUuid(String uuid, Boolean withChildren, Authentication authentication)
        throws ItemNotFoundException {
        // An item with that uuid that is not a Page is treated as not found.
        Item item = store.findByUuid(uuid).filter(Page.class::isInstance)
            .orElseThrow(() -> new ItemNotFoundException("No page with uuid " + uuid));
        // A null withChildren counts as false. With children, the page is read a second time by
        // its context and name, through readModelWithChildren.
        if (Boolean.TRUE.equals(withChildren)) {
            return (Page) readModelWithChildren(item.getContextItemName(), item.getName(), authentication);
        }
        return (Page) item;
    }
}
