package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A portal (an experience); its context item is the server context.
 */
@XmlRootElement(name = "portal")
public class Portal extends Item {

    @Override
    public ItemType getItemType() {
        return ItemType.PORTAL;
    }
}
