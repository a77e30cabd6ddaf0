/*
 * Checks the bundled item's name against the excluded names and only logs excluded items.
 * Otherwise it changes that same item object in place and hands it to the ItemStore under the
 * bundle's context name.
 */
package com.galdalor.portal.foundation.business.process.impl;

import com.galdalor.portal.foundation.business.process.CatalogItemImportBusinessProcess;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundle;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Imports a bundled item into the enterprise catalog: a root item of the bundle's context in state ASSIGNED.
 */
@Service
public class CatalogItemImportBusinessProcessImpl implements CatalogItemImportBusinessProcess {

    private static final Logger LOG = LoggerFactory.getLogger(CatalogItemImportBusinessProcessImpl.class);

    private final ItemStore store;

    public CatalogItemImportBusinessProcessImpl(ItemStore store) {
        this.store = store;
    }

    @Override
    public void importBundleToEnterpriseCatalog(FilesystemImportBundle bundle, String[] excludedItemNames) {
        Item item = bundle.getBundledItem().getItem();
        // The match is exact on the item name. excludedItemNames must not be null; an empty array
        // excludes nothing.
        if (Arrays.asList(excludedItemNames).contains(item.getName())) {
            LOG.debug("Skipping excluded catalog item {}", item.getName());
            return;
        }
        // These setters modify the bundle's own item object, so the bundle shows the saved state
        // afterwards.
        item.setState(State.ASSIGNED);
        item.setParentItemName(null);
        store.save(bundle.getContextItemName(), item);
    }
}
