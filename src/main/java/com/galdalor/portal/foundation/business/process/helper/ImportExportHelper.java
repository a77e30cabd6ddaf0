/*
 * Steps that rewrite an exported experience bundle so it imports under another context item:
 * rename the portal and the items' context, move rights, renew identities and repository ids, then
 * apply rights item by item. overridePortalItemNames returns the replaced names that
 * overrideContextItemNameForRights takes as its list, so it must run first.
 */
package com.galdalor.portal.foundation.business.process.helper;

import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.security.Right;

import java.util.List;

/**
 * Rewrites an experience bundle for import under another name, and applies imported rights.
 */
public interface ImportExportHelper {

    void overrideContextItemName(ExportBundle bundle, String contextItemName);

    /**
     * @return the portal names that were replaced
     */
    List<String> overridePortalItemNames(ExportBundle bundle, String portalName);

    void overrideContextItemNameForRights(ExportBundle bundle, String contextItemName, List<String> overriddenNames);

    void regenerateSpecialPages(ExportBundle bundle, String contextItemName);

    void cleanUpFriendlyUrls(ExportBundle bundle);

    void mapIdentities(ExportBundle bundle);

    void overrideRepositoryIds(ExportBundle bundle, String contextItemName);

    /**
     * Applies the given rights to one item through the supplied item service.
     */
    void updateRightsForItem(String contextItemName, String itemName, String itemType, List<Right> rights,
                             ItemBusinessService<Item> itemBusinessService) throws FoundationException;
}
