/*
 * Root of a rights.xml: a list of rights that JAXB fills through the getter, which returns the
 * list itself. With access type NONE, only the annotated getter is mapped, and the element name
 * picks the class: itemRight makes an ItemRight, right makes a plain Right.
 */
package com.galdalor.portal.foundation.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The rights of a package item, the root of its rights.xml.
 */
@XmlRootElement(name = "rights")
@XmlAccessorType(XmlAccessType.NONE)
public class Rights extends ArrayList<Right> {

    public Rights() {
    }

    public Rights(Collection<? extends Right> rights) {
        super(rights);
    }

    /**
     * This list itself.
     */
    @XmlElements({@XmlElement(name = "itemRight", type = ItemRight.class),
            @XmlElement(name = "right", type = Right.class)})
    public List<Right> getRights() {
        // Returning this list lets JAXB add each unmarshalled right straight into it.
        return this;
    }
}
