package com.galdalor.cxp.portal.service.importing;

import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.security.Rights;

import java.util.List;

/**
 * Imports pages, containers, widgets and master pages of a package.
 */
public interface ImportItemBusinessService {

    /**
     * Creates or updates the item where its model puts it; rights are applied when not null.
     */
    void importItemWithRights(Item item, Rights rights) throws ImportException;

    /**
     * Removes from the item's subtree what the list of child names does not hold.
     */
    void cleanUpModel(String itemName, List<String> childNames, String portalName) throws ImportException;
}
