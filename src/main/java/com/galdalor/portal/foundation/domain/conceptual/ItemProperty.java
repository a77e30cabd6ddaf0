/*
 * Describes one named, typed item property whose value JAXB writes as a value element and whose
 * other fields become attributes; createKey joins type and name into the key the property goes by
 * in models.
 */
package com.galdalor.portal.foundation.domain.conceptual;

import com.galdalor.portal.foundation.domain.adapter.PropertyTypeMapper;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One property of an item.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemProperty {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private PropertyType type;
    @XmlAttribute
    private String label;
    @XmlAttribute
    private String viewHint;
    @XmlAttribute
    private Boolean localizable;
    @XmlElement(name = "value")
    private String localizedValue;

    /**
     * The no-argument constructor lets JAXB and Jackson build the object before filling its
     * fields.
     */
    public ItemProperty() {
    }

    public ItemProperty(String name, PropertyType type, String localizedValue) {
        this.name = name;
        this.type = type;
        this.localizedValue = localizedValue;
    }

    /**
     * The model key of the property: "contentRef.banner" for a content reference named banner, the
     * plain name for an untyped or string property.
     */
    public String createKey() {
        // A null type counts as a string. A LINK_REF named menu gives "linkRef.menu", and a null
        // name with a string type gives null.
        if (type == null || type == PropertyType.STRING) {
            return name;
        }
        return PropertyTypeMapper.getTypeName(type) + "." + name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getViewHint() {
        return viewHint;
    }

    public void setViewHint(String viewHint) {
        this.viewHint = viewHint;
    }

    /**
     * Jackson treats "is" methods as getters only for primitive boolean, so this Boolean needs the
     * explicit name; null means the flag was never set.
     */
    @JsonProperty("localizable")
    public Boolean isLocalizable() {
        return localizable;
    }

    public void setLocalizable(Boolean localizable) {
        this.localizable = localizable;
    }

    public String getLocalizedValue() {
        return localizedValue;
    }

    public void setLocalizedValue(String localizedValue) {
        this.localizedValue = localizedValue;
    }
}
