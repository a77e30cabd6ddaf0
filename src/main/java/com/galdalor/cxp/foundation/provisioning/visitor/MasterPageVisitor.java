package com.galdalor.cxp.foundation.provisioning.visitor;

import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.domain.model.ContentReference;

import java.util.List;
import java.util.Set;

/**
 * Visitor class that records the Manifest items of the Master Page children that are under it
 * in the item domain hierarchy, using the lower-cased item type of each child.
 * It also populates the content references under the master page item.
 *
 */
public class MasterPageVisitor extends VisitorAdapter {

    /**
     * Both collections belong to the caller and are filled in place across the whole walk.
     */
    private List<ManifestItem> childItems;

    private Set<ContentReference> contentRefs;

    public MasterPageVisitor(List<ManifestItem> provisioningItems,
                             Set<ContentReference> contentRefs) {
        this.childItems = provisioningItems;
        this.contentRefs = contentRefs;
    }

    @Override
    public void visitItem(Item item) {
        // The target is a set, so a reference reached through several items is kept once.
        contentRefs.addAll(item.allContentRefs());
    }

    @Override
    public void visitBaseContainer(BaseContainer baseContainer) {
        for (Item child : baseContainer.getChildren()) {
            // The child is recorded before it is visited, so its entry precedes those of its
            // descendants.
            childItems.add(new ManifestItem(child.getName(), child.getType().toLowerCase()));
            child.accept(this);
        }
    }
}
