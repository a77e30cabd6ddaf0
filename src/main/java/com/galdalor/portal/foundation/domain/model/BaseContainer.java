/*
 * Gives pages and containers an ordered list of child items, which VisitorAdapter walks and which
 * XML nests inside a children element.
 */
package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * An item that holds child items, in order.
 */
public abstract class BaseContainer extends Item {

    /**
     * Each child's element name picks its subclass, so containers can nest inside one another to
     * any depth.
     */
    @XmlElementWrapper(name = "children")
    @XmlElementRef
    private List<Item> children = new ArrayList<>();

    public List<Item> getChildren() {
        return children;
    }

    public void setChildren(List<Item> children) {
        this.children = children;
    }
}
