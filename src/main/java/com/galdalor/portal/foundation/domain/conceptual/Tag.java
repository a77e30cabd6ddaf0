/*
 * Holds a name and type pair attached to an item, both written as attributes of a tag element.
 */
package com.galdalor.portal.foundation.domain.conceptual;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A tag on an item.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tag {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String type;

    /**
     * JAXB needs this constructor to build the tag before it sets the attributes.
     */
    public Tag() {
    }

    public Tag(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
