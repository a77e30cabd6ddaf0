package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A container of widgets and containers; a manageable area is one whose content editors change.
 */
@XmlRootElement(name = "container")
public class Container extends BaseContainer {

    private boolean manageableArea;

    @Override
    public ItemType getItemType() {
        return ItemType.CONTAINER;
    }

    @Override
    public void accept(VisitorAdapter visitor) {
        super.accept(visitor);
        visitor.visitContainer(this);
    }

    public boolean isManageableArea() {
        return manageableArea;
    }

    public void setManageableArea(boolean manageableArea) {
        this.manageableArea = manageableArea;
    }
}
