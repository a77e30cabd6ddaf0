/*
 * Generic service for one kind of item in the item store, the kind fixed by a class given at
 * construction. Lookups treat an item of another kind as not found. Lists keep only that kind, in
 * store order, and apply a filter that compares an item's Jackson properties with field
 * definitions. Creation refuses existing names, and updates keep the stored uuid even when the
 * item is renamed.
 */
package com.galdalor.portal.foundation.business.service.impl;

import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.FieldFilterDefinition;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.Sorter;
import com.galdalor.portal.foundation.security.Right;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The items of one kind in the {@link ItemStore}.
 *
 * @param <T> the kind of item
 */
public class ItemBusinessServiceImpl<T extends Item> implements ItemBusinessService<T> {

    private final ItemStore store;
    /**
     * Both narrows results and casts them; it must be the class of T, or casts fail at runtime.
     */
    private final Class<T> itemClass;
    private final ObjectMapper mapper = new ObjectMapper();

    public ItemBusinessServiceImpl(ItemStore store, Class<T> itemClass) {
        this.store = store;
        this.itemClass = itemClass;
    }

    @Override
    public T getItemByUuid(String uuid, boolean transform) throws ItemNotFoundException {
        // An item of another kind under the uuid is reported exactly like a missing one.
        return store.findByUuid(uuid).filter(itemClass::isInstance).map(itemClass::cast)
            .orElseThrow(() -> new ItemNotFoundException("No item with uuid " + uuid));
    }

    @Override
    public T getUntransformedItem(String contextItemName, String itemName) throws ItemNotFoundException {
        Item item = store.get(contextItemName, itemName);
        // Unlike getItemByUuid, a wrong kind yields a message naming the kind actually stored.
        if (!itemClass.isInstance(item)) {
            throw new ItemNotFoundException(String.format("'%s' in '%s' is a %s", itemName, contextItemName,
                item.getType()));
        }
        return itemClass.cast(item);
    }

    @Override
    public T createItem(String contextItemName, T item) throws FoundationException {
        // Without this check save would silently replace the same-named item.
        if (store.find(contextItemName, item.getName()).isPresent()) {
            throw new FoundationException(String.format("Item '%s' already exists in '%s'", item.getName(),
                contextItemName));
        }
        return itemClass.cast(store.save(contextItemName, item));
    }

    @Override
    public T updateItem(String contextItemName, String existingItemName, T item) throws FoundationException {
        // Fails with ItemNotFoundException before anything changes when the item is not there.
        Item existing = store.get(contextItemName, existingItemName);
        // save only replaces by the new name, so on a rename, e.g. "news" to "events", the old
        // entry must be deleted first or both would remain. The delete also drops its descendants
        // and rights.
        if (!existingItemName.equals(item.getName())) {
            store.delete(contextItemName, existingItemName);
        }
        // Carrying over the uuid keeps the item's identity across the update, including a rename.
        item.setUuid(existing.getUuid());
        return itemClass.cast(store.save(contextItemName, item));
    }

    @Override
    public void updateRightsForItem(String contextItemName, String itemName, List<Right> rights)
        throws FoundationException {
        store.setRights(contextItemName, itemName, rights);
    }

    @Override
    public void updateRightsForPublishingItem(String contextItemName, String itemName, List<Right> rights)
        throws FoundationException {
        store.setRights(contextItemName, itemName, rights);
    }

    @Override
    public List<T> getItems(String contextItemName, Sorter sorter, Filter filter, int max) {
        // Each item is converted to a map of its Jackson properties for the filter; a null filter
        // keeps every item of this kind.
        Stream<T> items = store.findAll(contextItemName).stream()
            .filter(itemClass::isInstance)
            .map(itemClass::cast)
            .filter(item -> filter == null || matches(mapper.convertValue(item, Map.class), filter));
        // Any negative max returns all matches, and 0 returns none. max 2 keeps the first two in
        // the order items were first stored.
        return (max < 0 ? items : items.limit(max)).collect(Collectors.toList());
    }

    private static boolean matches(Map<?, ?> fields, Filter filter) {
        // Every definition must match, so a filter with no definitions matches all items.
        return filter.getFieldFilterDefinitions().stream().allMatch(definition -> matches(fields, definition));
    }

    private static boolean matches(Map<?, ?> fields, FieldFilterDefinition definition) {
        // A property missing from the map reads as null.
        Object actual = fields.get(definition.getField());
        switch (definition.getComparisonParameter()) {
            case IS_NULL:
                return actual == null;
            case LIKE:
                // LIKE needs a collection as the value and matches when any element has the
                // property's string form. Value [1, "2"] with property 2 matches through "2".
                return ((Collection<?>) definition.getValue()).stream()
                    .anyMatch(value -> Objects.equals(String.valueOf(value), String.valueOf(actual)));
            default:
                // Values compare as strings, so 5 and "5" are equal.
                return Objects.equals(String.valueOf(definition.getValue()), String.valueOf(actual));
        }
    }
}
