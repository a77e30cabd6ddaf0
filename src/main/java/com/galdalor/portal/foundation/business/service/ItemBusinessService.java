package com.galdalor.portal.foundation.business.service;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.Sorter;
import com.galdalor.portal.foundation.security.Right;

import java.util.List;

/**
 * Reads and writes the portal's items of one kind, addressed by context item name and name, or by uuid.
 *
 * @param <T> the kind of item
 */
public interface ItemBusinessService<T extends Item> {

    T getItemByUuid(String uuid, boolean transform) throws ItemNotFoundException;

    T getUntransformedItem(String contextItemName, String itemName) throws ItemNotFoundException;

    T createItem(String contextItemName, T item) throws FoundationException;

    T updateItem(String contextItemName, String existingItemName, T item) throws FoundationException;

    void updateRightsForItem(String contextItemName, String itemName, List<Right> rights) throws FoundationException;

    void updateRightsForPublishingItem(String contextItemName, String itemName, List<Right> rights)
        throws FoundationException;

    /**
     * @param max the most items returned, -1 for all
     */
    List<T> getItems(String contextItemName, Sorter sorter, Filter filter, int max);
}
