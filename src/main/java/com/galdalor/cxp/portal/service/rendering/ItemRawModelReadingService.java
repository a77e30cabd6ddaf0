/*
 * Reads stored items by context item name and item name, with or without their children, and lists
 * the items of a context that are in a given state.
 */
package com.galdalor.cxp.portal.service.rendering;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.State;

import org.springframework.security.core.Authentication;

import java.util.List;

/**
 * Reads items as they are stored.
 */
public interface ItemRawModelReadingService {

    boolean exists(String contextItemName, String itemName);

    Item readModelByItemNameContextName(String contextItemName, String itemName) throws ItemNotFoundException;

    /**
     * Takes an Authentication along with the names; what it is used for depends on the
     * implementation.
     */
    Item readModelWithChildren(String contextItemName, String itemName, Authentication authentication)
        throws ItemNotFoundException;

    List<Item> getUntransformedItemsWithSpecificState(String contextItemName, State state);
}
