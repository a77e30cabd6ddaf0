/*
 * A leaf item kind with no fields of its own, typed as WIDGET and written as a widget element.
 */
package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A widget.
 */
@XmlRootElement(name = "widget")
public class Widget extends Item {

    @Override
    public ItemType getItemType() {
        return ItemType.WIDGET;
    }
}
