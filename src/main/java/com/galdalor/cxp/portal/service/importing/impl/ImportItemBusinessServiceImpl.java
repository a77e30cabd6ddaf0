/*
 * Stores imported items and their rights in the ItemStore, and prunes stored subtrees down to a
 * list of names. importItemWithRights checks that the item's context exists, saves the item, then
 * sets rights on the saved name. cleanUpModel loads an item with its children and deletes every
 * descendant whose name is not listed.
 */
package com.galdalor.cxp.portal.service.importing.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.security.Rights;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Imports pages, containers, widgets and master pages into the {@link ItemStore}, under the context item their
 * model names: a portal, or the server context.
 */
@Service
public class ImportItemBusinessServiceImpl implements ImportItemBusinessService {

    private static final Logger LOG = LoggerFactory.getLogger(ImportItemBusinessServiceImpl.class);

    private final ItemStore store;

    public ImportItemBusinessServiceImpl(ItemStore store) {
        this.store = store;
    }

    @Override
    public void importItemWithRights(Item item, Rights rights) throws ImportException {
        String contextItemName = item.getContextItemName();
        // Items of the server context skip the check; any other context must exist as an item
        // under SERVER_CONTEXT. For example, an item with context "shop" needs an item named
        // "shop" stored under SERVER_CONTEXT.
        if (!SERVER_CONTEXT.equals(contextItemName) && !store.find(SERVER_CONTEXT, contextItemName).isPresent()) {
            throw new ImportException(String.format("Portal '%s' of item '%s' not found", contextItemName,
                item.getName()));
        }
        // Rights are applied after the save and use the name of the item the store returns.
        Item stored = store.save(contextItemName, item);
        LOG.debug("Imported {}", stored);
        if (rights != null) {
            try {
                // A null rights argument skips this step, so rights already stored for the item
                // are left untouched.
                store.setRights(contextItemName, stored.getName(), rights.getRights());
            } catch (ItemNotFoundException e) {
                // Wrapped so that callers only have to handle ImportException.
                throw new ImportException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void cleanUpModel(String itemName, List<String> childNames, String portalName) throws ImportException {
        try {
            // The tree is loaded under portalName, not under the item's own context.
            removeChildrenNotIn(store.getWithChildren(portalName, itemName), childNames);
        } catch (ItemNotFoundException e) {
            throw new ImportException(e.getMessage(), e);
        }
    }

    private void removeChildrenNotIn(Item item, List<String> childNames) {
        // Items that are not containers have no children to check, so the walk ends there.
        if (item instanceof BaseContainer) {
            for (Item child : ((BaseContainer) item).getChildren()) {
                // childNames is one flat list checked at every depth. For example, with [a, b],
                // children a (holding c) and d: d is deleted, a is kept, and c is then deleted
                // because it is not listed.
                if (childNames.contains(child.getName())) {
                    removeChildrenNotIn(child, childNames);
                } else {
                    LOG.debug("Removing {}", child);
                    // A deleted child's subtree is not walked. It is deleted under the child's own
                    // context item name, which may differ from portalName.
                    store.delete(child.getContextItemName(), child.getName());
                }
            }
        }
    }
}
