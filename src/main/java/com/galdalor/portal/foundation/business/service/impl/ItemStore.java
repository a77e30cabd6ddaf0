package com.galdalor.portal.foundation.business.service.impl;

import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.security.Right;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The portal's items, in memory. Each item is kept flat under its context item name and name, with its parent in
 * parentItemName; a container's children are stored as items of their own and put back together by
 * {@link #getWithChildren}. Callers always get their own copies.
 */
@Component
public class ItemStore {

    /**
     * The server context that holds the portals, the shared content repositories and the enterprise catalog.
     */
    public static final String SERVER_CONTEXT = "[BBHOST]";

    private static final Logger LOG = LoggerFactory.getLogger(ItemStore.class);

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Item> itemsByUuid = new LinkedHashMap<>();
    private final Map<String, List<Right>> rightsByUuid = new LinkedHashMap<>();

    public synchronized Optional<Item> findByUuid(String uuid) {
        return Optional.ofNullable(itemsByUuid.get(uuid)).map(this::copy);
    }

    public synchronized Optional<Item> find(String contextItemName, String name) {
        return stored(contextItemName, name).map(this::copy);
    }

    public Item get(String contextItemName, String name) throws ItemNotFoundException {
        return find(contextItemName, name).orElseThrow(() -> new ItemNotFoundException(
            String.format("Item '%s' not found in '%s'", name, contextItemName)));
    }

    /**
     * @return the items stored under the context item, in the order they were first stored
     */
    public synchronized List<Item> findAll(String contextItemName) {
        return itemsByUuid.values().stream()
            .filter(item -> Objects.equals(contextItemName, item.getContextItemName()))
            .map(this::copy)
            .collect(Collectors.toList());
    }

    /**
     * @return the item with its descendants as children of its containers
     */
    public synchronized Item getWithChildren(String contextItemName, String name) throws ItemNotFoundException {
        return attachChildren(get(contextItemName, name));
    }

    /**
     * Stores the item and, flattened, its children under the context item; an item of the same name is replaced and
     * keeps its uuid unless the new one brings its own.
     *
     * @return the stored item, without children
     */
    @Transactional
    public synchronized Item save(String contextItemName, Item item) {
        Item flat = copy(item);
        flat.setContextItemName(contextItemName);
        Optional<Item> existing = stored(contextItemName, item.getName());
        if (flat.getUuid() == null) {
            flat.setUuid(existing.map(Item::getUuid).orElse(UUID.randomUUID().toString()));
        }
        existing.ifPresent(old -> itemsByUuid.remove(old.getUuid()));
        if (flat instanceof BaseContainer) {
            for (Item child : ((BaseContainer) flat).getChildren()) {
                child.setParentItemName(flat.getName());
                save(contextItemName, child);
            }
            ((BaseContainer) flat).setChildren(new ArrayList<>());
        }
        itemsByUuid.put(flat.getUuid(), flat);
        existing.filter(old -> !old.getUuid().equals(flat.getUuid()))
            .map(old -> rightsByUuid.remove(old.getUuid()))
            .ifPresent(rights -> rightsByUuid.put(flat.getUuid(), rights));
        LOG.debug("Stored {} '{}' in '{}'", flat.getType(), flat.getName(), contextItemName);
        return copy(flat);
    }

    /**
     * Removes the item and its descendants.
     */
    @Transactional
    public synchronized void delete(String contextItemName, String name) {
        stored(contextItemName, name).ifPresent(item -> {
            childrenOf(contextItemName, name).forEach(child -> delete(contextItemName, child.getName()));
            itemsByUuid.remove(item.getUuid());
            rightsByUuid.remove(item.getUuid());
        });
    }

    public synchronized List<Right> getRights(String contextItemName, String name) throws ItemNotFoundException {
        String uuid = get(contextItemName, name).getUuid();
        return new ArrayList<>(rightsByUuid.getOrDefault(uuid, Collections.emptyList()));
    }

    @Transactional
    public synchronized void setRights(String contextItemName, String name, List<? extends Right> rights)
        throws ItemNotFoundException {
        rightsByUuid.put(get(contextItemName, name).getUuid(), new ArrayList<>(rights));
    }

    private Optional<Item> stored(String contextItemName, String name) {
        return itemsByUuid.values().stream()
            .filter(item -> Objects.equals(contextItemName, item.getContextItemName())
                && Objects.equals(name, item.getName()))
            .findFirst();
    }

    private List<Item> childrenOf(String contextItemName, String name) {
        return itemsByUuid.values().stream()
            .filter(item -> Objects.equals(contextItemName, item.getContextItemName())
                && Objects.equals(name, item.getParentItemName()))
            .collect(Collectors.toList());
    }

    private Item attachChildren(Item item) {
        if (item instanceof BaseContainer) {
            ((BaseContainer) item).setChildren(childrenOf(item.getContextItemName(), item.getName()).stream()
                .map(child -> attachChildren(copy(child)))
                .collect(Collectors.toList()));
        }
        return item;
    }

    private Item copy(Item item) {
        try {
            return mapper.readValue(mapper.writeValueAsString(item), Item.class);
        } catch (JsonProcessingException e) {
            throw new FoundationRuntimeException("Cannot copy item " + item.getName(), e);
        }
    }
}
