/*
 * Imports user groups and exported bundles into the item store. importGroups hands each group to
 * the group service and skips names that already exist. importBundle creates or updates the
 * portal, then saves its content repositories and items. It then groups the bundle's rights by the
 * item they target and replaces each target's rights in one call. Work is stored step by step, so
 * whatever was saved before a failure stays in the store.
 */
package com.galdalor.portal.foundation.business.process.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.business.process.ImportBusinessProcess;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.FoundationDataException;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemAlreadyExistsException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.Group;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Imports groups and whole experiences into the {@link ItemStore}.
 */
@Service
public class ImportBusinessProcessImpl implements ImportBusinessProcess {

    private static final Logger LOG = LoggerFactory.getLogger(ImportBusinessProcessImpl.class);

    private final ItemStore store;
    private final PortalBusinessService portalBusinessService;
    private final GroupBusinessService groupBusinessService;

    public ImportBusinessProcessImpl(ItemStore store, PortalBusinessService portalBusinessService,
                                     GroupBusinessService groupBusinessService) {
        this.store = store;
        this.portalBusinessService = portalBusinessService;
        this.groupBusinessService = groupBusinessService;
    }

    /**
     * Creates the groups that do not exist yet.
     */
    @Override
    public void importGroups(Groups groups) throws ImportException {
        // Groups are created in list order, so a data error stops the loop with the earlier groups
        // already created.
        for (Group group : groups.getGroups()) {
            try {
                groupBusinessService.createGroup(group);
            } catch (ItemAlreadyExistsException e) {
                // An existing name is not an error here, which lets the same groups be imported
                // again.
                LOG.debug("Group {} exists already", group.getName());
            } catch (FoundationDataException e) {
                throw new ImportException(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates or updates the portal, then stores its content repositories and items under the context items their
     * models name (the portal when they name none) and replaces the rights of each item that the bundle holds
     * rights for; a right that names no item is a right on the portal.
     */
    @Override
    public void importBundle(ExportBundle bundle) throws ImportException {
        Portal portal = bundle.getPortal();
        // Without a portal there is no name to store items under, so the import stops before
        // anything is written.
        if (portal == null) {
            throw new ImportException("The bundle holds no portal");
        }
        String portalName = portal.getName();
        try {
            // Portals live under the server context, so their presence there decides between
            // update, which keeps the stored uuid, and create.
            if (store.find(SERVER_CONTEXT, portalName).isPresent()) {
                portalBusinessService.updatePortal(portalName, portal);
            } else {
                portalBusinessService.createPortal(portal);
            }
            // Content repositories come before items, so for a name used by both, the item saved
            // later replaces the repository.
            List<Item> items = new ArrayList<>(bundle.getContentRepositories());
            items.addAll(bundle.getItems());
            for (Item item : items) {
                // An item whose model names no context item lands under the portal, e.g. a page
                // with a null context under portal "shop" is saved as ("shop", page).
                store.save(item.getContextItemName() == null ? portalName : item.getContextItemName(), item);
            }
            // setRights replaces an item's whole list, so all rights for one target must be
            // gathered before the call. The linked map keeps targets in the order their first
            // right appears.
            Map<Pair<String, String>, List<Right>> rightsByItem = new LinkedHashMap<>();
            for (Right right : bundle.getRights()) {
                // An ItemRight targets (its context item name, its name); any other right targets
                // the portal, which is stored as (server context, portal name).
                Pair<String, String> key = right instanceof ItemRight
                    ? Pair.of(((ItemRight) right).getContextItemName(), ((ItemRight) right).getName())
                    : Pair.of(SERVER_CONTEXT, portalName);
                rightsByItem.computeIfAbsent(key, k -> new ArrayList<>()).add(right);
            }
            // Items are all saved by now, so rights for items new in this bundle find their
            // target.
            for (Map.Entry<Pair<String, String>, List<Right>> entry : rightsByItem.entrySet()) {
                store.setRights(entry.getKey().getLeft(), entry.getKey().getRight(), entry.getValue());
            }
        } catch (FoundationException e) {
            throw new ImportException(e.getMessage(), e);
        }
        // The count covers only the bundle's items, not its content repositories.
        LOG.debug("Imported experience {} with {} items", portalName, bundle.getItems().size());
    }
}
