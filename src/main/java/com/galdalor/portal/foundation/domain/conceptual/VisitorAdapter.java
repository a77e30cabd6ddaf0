package com.galdalor.portal.foundation.domain.conceptual;

import com.galdalor.portal.foundation.domain.model.BaseContainer;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.Page;

/**
 * Visitor of an item tree. By default it does nothing for an item and walks the children of pages
 * and containers, so subclasses override only what they need.
 */
public class VisitorAdapter {

    public void visitItem(Item item) {
    }

    public void visitPage(Page page) {
        visitBaseContainer(page);
    }

    public void visitContainer(Container container) {
        visitBaseContainer(container);
    }

    public void visitBaseContainer(BaseContainer baseContainer) {
        for (Item child : baseContainer.getChildren()) {
            child.accept(this);
        }
    }
}
