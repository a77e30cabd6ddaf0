package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A link of a portal's navigation; its item reference is the uuid of the page it leads to.
 */
@XmlRootElement(name = "link")
public class Link extends Item {

    private String itemRef;

    @Override
    public ItemType getItemType() {
        return ItemType.LINK;
    }

    public String getItemRef() {
        return itemRef;
    }

    public void setItemRef(String itemRef) {
        this.itemRef = itemRef;
    }
}
