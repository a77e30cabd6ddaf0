package com.galdalor.cxp.foundation.provisioning.visitor;

import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentReference;

import java.util.List;
import java.util.Set;

/**
 * Visitor class that records the Manifest items of the manageable area containers of a page
 * and of all items under them, using the lower-cased item type of each item.
 * It also populates the content references of the items under those containers.
 *
 */
public class PageChildrenVisitor extends VisitorAdapter {

    /**
     * Both collections belong to the caller and are filled in place.
     */
    private List<ManifestItem> childItems;

    private Set<ContentReference> contentRefs;

    public PageChildrenVisitor(List<ManifestItem> provisioningItems, Set<ContentReference> contentRefs) {
        this.childItems = provisioningItems;
        this.contentRefs = contentRefs;
    }

    @Override
    public void visitContainer(Container container) {
        // A container that is not a manageable area adds nothing here.
        if (container.isManageableArea()) {
            childItems.add(new ManifestItem(container.getName(), container.getType().toLowerCase()));
            processChildren(container);
        }
    }

    @Override
    public void visitBaseContainer(BaseContainer baseContainer) {
        // Children are only visited here, not recorded; recording starts once a manageable area is
        // reached.
        for (Item child : baseContainer.getChildren()) {
            child.accept(this);
        }
    }

    /**
     * Recurses directly rather than through accept, so a nested manageable area is recorded once
     * here and not again by visitContainer.
     */
    private void processChildren(BaseContainer item) {
        for (Item child : item.getChildren()) {
            childItems.add(new ManifestItem(child.getName(), child.getType().toLowerCase()));
            contentRefs.addAll(child.allContentRefs());
            if (child instanceof BaseContainer) {
                processChildren((BaseContainer) child);
            }
        }
    }
}
