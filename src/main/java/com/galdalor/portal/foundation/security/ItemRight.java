/*
 * JAXB-mapped right on a single item: it adds the item's name and the name of its context item to
 * the inherited identity and security profile, and writes both names as XML attributes. It takes
 * field access from Right, because the accessor type annotation is inherited.
 */
package com.galdalor.portal.foundation.security;

import com.galdalor.portal.foundation.domain.conceptual.SecurityProfile;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A right on one item, named by its context item and its name.
 */
public class ItemRight extends Right {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String contextItemName;

    /**
     * JAXB needs this empty constructor to create the object before it sets the attributes read
     * from rights.xml.
     */
    public ItemRight() {
    }

    /**
     * Hands the identity and profile to Right and keeps only the two item names here.
     */
    public ItemRight(String contextItemName, String name, String sid, SecurityProfile securityProfile) {
        super(sid, securityProfile);
        this.contextItemName = contextItemName;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContextItemName() {
        return contextItemName;
    }

    public void setContextItemName(String contextItemName) {
        this.contextItemName = contextItemName;
    }
}
