package com.galdalor.cxp.foundation.provisioning.visitor;

import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.galdalor.portal.foundation.domain.model.BaseContainer;

import java.util.List;

/**
 * Visitor class that records the Manifest items of the item children that are under it
 * in the item domain hierarchy, using the lower-cased item type of each child.
 *
 */
public class ItemChildrenVisitor extends VisitorAdapter {
    /**
     * The list belongs to the caller and is filled in place; this visitor never clears it.
     */
    private List<ManifestItem> childItems;

    public ItemChildrenVisitor(List<ManifestItem> childItems) {
        this.childItems = childItems;
    }

    @Override
    public void visitBaseContainer(BaseContainer baseContainer) {
        for (Item child : baseContainer.getChildren()) {
            // Each child is recorded before it is visited, so a parent's entry always comes before
            // any entries its own visit adds.
            childItems.add(new ManifestItem(child.getName(), child.getType().toLowerCase()));
            child.accept(this);
        }
    }
}
