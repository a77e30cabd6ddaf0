package com.galdalor.portal.foundation.business.process.helper.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.portal.foundation.business.process.helper.ImportExportHelper;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Rewrites an experience bundle so that it imports as a new experience of another name.
 */
@Service
public class ImportExportHelperImpl implements ImportExportHelper {

    /**
     * Moves the portal's items and content repositories into the new context item; items that sat directly under
     * the portal sit under the new one.
     */
    @Override
    public void overrideContextItemName(ExportBundle bundle, String contextItemName) {
        String portalName = bundle.getPortal().getName();
        forEachItem(bundle, item -> {
            if (Objects.equals(portalName, item.getParentItemName())) {
                item.setParentItemName(contextItemName);
            }
            item.setContextItemName(contextItemName);
        });
    }

    @Override
    public List<String> overridePortalItemNames(ExportBundle bundle, String portalName) {
        List<String> replaced = Collections.singletonList(bundle.getPortal().getName());
        bundle.getPortal().setName(portalName);
        return replaced;
    }

    /**
     * Rights on items of a replaced portal, and on the replaced portal itself, move to the new context item.
     */
    @Override
    public void overrideContextItemNameForRights(ExportBundle bundle, String contextItemName,
                                                 List<String> overriddenNames) {
        for (Right right : bundle.getRights()) {
            if (right instanceof ItemRight) {
                ItemRight itemRight = (ItemRight) right;
                if (SERVER_CONTEXT.equals(itemRight.getContextItemName())
                    && overriddenNames.contains(itemRight.getName())) {
                    itemRight.setName(contextItemName);
                } else if (overriddenNames.contains(itemRight.getContextItemName())) {
                    itemRight.setContextItemName(contextItemName);
                }
            }
        }
    }

    /**
     * Nothing to do: no item of the portal's model is marked as a special page.
     */
    @Override
    public void regenerateSpecialPages(ExportBundle bundle, String contextItemName) {
    }

    /**
     * Nothing to do: the portal's model holds no friendly URLs.
     */
    @Override
    public void cleanUpFriendlyUrls(ExportBundle bundle) {
    }

    /**
     * Gives the portal, its items and its content repositories new uuids, and points links at the new uuids of
     * their pages.
     */
    @Override
    public void mapIdentities(ExportBundle bundle) {
        Map<String, String> uuids = new HashMap<>();
        Consumer<Item> renew = item -> {
            String uuid = UUID.randomUUID().toString();
            if (item.getUuid() != null) {
                uuids.put(item.getUuid(), uuid);
            }
            item.setUuid(uuid);
        };
        renew.accept(bundle.getPortal());
        forEachItem(bundle, renew);
        forEachItem(bundle, item -> {
            if (item instanceof Link && uuids.containsKey(((Link) item).getItemRef())) {
                ((Link) item).setItemRef(uuids.get(((Link) item).getItemRef()));
            }
        });
    }

    /**
     * The experience's content repository is the one the content services import its template into, named after
     * the experience; the items' content references into it follow it to that id.
     */
    @Override
    public void overrideRepositoryIds(ExportBundle bundle, String contextItemName) {
        Set<String> oldIds = bundle.getContentRepositories().stream().map(ContentRepository::getRepositoryId)
            .collect(Collectors.toSet());
        bundle.getContentRepositories().forEach(repository -> repository.setRepositoryId(contextItemName));
        forEachItem(bundle, item -> item.getPropertyDefinitions().values().stream()
            .filter(property -> property.getType() == PropertyType.CONTENT_REF && property.getLocalizedValue() != null)
            .forEach(property -> {
                String[] parts = property.getLocalizedValue().split(":");
                if (parts.length > 1 && oldIds.contains(parts[parts.length - 2])) {
                    parts[parts.length - 2] = contextItemName;
                    property.setLocalizedValue(String.join(":", parts));
                }
            }));
    }

    @Override
    public void updateRightsForItem(String contextItemName, String itemName, String itemType, List<Right> rights,
                                    ItemBusinessService<Item> itemBusinessService) throws FoundationException {
        itemBusinessService.updateRightsForItem(contextItemName, itemName, rights);
    }

    private void forEachItem(ExportBundle bundle, Consumer<Item> action) {
        List<Item> items = new ArrayList<>(bundle.getContentRepositories());
        items.addAll(bundle.getItems());
        items.forEach(item -> forEachDescendant(item, action));
    }

    private void forEachDescendant(Item item, Consumer<Item> action) {
        action.accept(item);
        if (item instanceof BaseContainer) {
            ((BaseContainer) item).getChildren().forEach(child -> forEachDescendant(child, action));
        }
    }
}
