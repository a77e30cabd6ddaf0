/*
 * Holds the fields every portal item shares and maps them for JAXB by field and for Jackson
 * through the "type" property. Each concrete kind supplies getItemType, and getType turns it into
 * the name Jackson reads back to pick the subclass. Properties live in a name-keyed map that
 * ItemPropertiesAdapter writes as a list in XML, and allContentRefs reads the content reference
 * ones from it. accept lets a VisitorAdapter walk an item tree, with Page and Container adding
 * their own visit after the item visit.
 */
package com.galdalor.portal.foundation.domain.conceptual;

import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.ContentType;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ItemType;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of every portal item. In XML each kind is told apart by its element name, in JSON by its
 * "type" (the {@link ItemType} name).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({Portal.class, Page.class, Container.class, Widget.class, ContentType.class, Link.class,
        ContentRepository.class})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = Portal.class, name = "PORTAL"),
        @JsonSubTypes.Type(value = Page.class, name = "PAGE"),
        @JsonSubTypes.Type(value = Container.class, name = "CONTAINER"),
        @JsonSubTypes.Type(value = Widget.class, name = "WIDGET"),
        @JsonSubTypes.Type(value = ContentType.class, name = "CONTENTTYPE"),
        @JsonSubTypes.Type(value = Link.class, name = "LINK"),
        @JsonSubTypes.Type(value = ContentRepository.class, name = "CONTENTREPOSITORY")})
public abstract class Item {

    private String name;
    private String uuid;
    private String contextItemName;
    private String parentItemName;
    private String publishState;
    private State state;
    private SecurityProfile securityProfile;
    /** Kept as a language tag, as neither JAXB nor XML has a form for {@link Locale}. */
    private String locale;
    private String direction;
    // In XML the list sits in a tags element with one tag element per entry; it starts empty, so
    // getTags is non-null unless setTags is given null.
    @XmlElementWrapper(name = "tags")
    @XmlElement(name = "tag")
    private List<Tag> tags = new ArrayList<>();
    // Written as one properties element through the adapter; the map keys are not written
    // themselves, so on reading each entry is keyed again by its property's own name.
    @XmlElement(name = "properties")
    @XmlJavaTypeAdapter(ItemPropertiesAdapter.class)
    private Map<String, ItemProperty> propertyDefinitions = new LinkedHashMap<>();

    // Left out of JSON because getType already carries the same value as the type discriminator.
    @JsonIgnore
    public abstract ItemType getItemType();

    /**
     * The item type's name, such as "PAGE"; lower-cased it is the item's type on the wire.
     */
    public String getType() {
        // Returns the enum constant name, such as "CONTENTTYPE", which is exactly the name each
        // subclass is registered under in the JSON subtypes, so Jackson's existing-property lookup
        // reads this value back to choose the subclass.
        return getItemType().name();
    }

    /**
     * Every item is visited as an item; pages and containers are then visited as such.
     */
    public void accept(VisitorAdapter visitor) {
        // Only visitItem is called here; Page and Container override accept to call this first and
        // then their own visit, which walks their children.
        visitor.visitItem(this);
    }

    /**
     * The content references of this item's own content reference properties.
     */
    public Set<ContentReference> allContentRefs() {
        // The LinkedHashSet drops references equal by repository id and uuid and keeps first-seen
        // order; only this item's own properties are read, never those of its children.
        Set<ContentReference> refs = new LinkedHashSet<>();
        for (ItemProperty property : propertyDefinitions.values()) {
            // Null or blank values are skipped, as is any property not typed CONTENT_REF. For
            // example, "repo1:abc" gives repository id repo1 and uuid abc, while "abc" alone gives
            // a null repository id.
            if (property.getType() == PropertyType.CONTENT_REF && StringUtils.isNotBlank(property.getLocalizedValue())) {
                refs.add(ContentReference.create(property.getLocalizedValue()));
            }
        }
        return refs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContextItemName() {
        return contextItemName;
    }

    public void setContextItemName(String contextItemName) {
        this.contextItemName = contextItemName;
    }

    public String getParentItemName() {
        return parentItemName;
    }

    public void setParentItemName(String parentItemName) {
        this.parentItemName = parentItemName;
    }

    public String getPublishState() {
        return publishState;
    }

    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public SecurityProfile getSecurityProfile() {
        return securityProfile;
    }

    public void setSecurityProfile(SecurityProfile securityProfile) {
        this.securityProfile = securityProfile;
    }

    // Parses a new Locale from the stored tag on each call, so "fr-CA" gives language fr and
    // country CA; an unset tag gives null.
    public Locale getLocale() {
        return locale == null ? null : Locale.forLanguageTag(locale);
    }

    public void setLocale(Locale locale) {
        // Null clears the stored tag; otherwise only what the language tag can express is kept.
        this.locale = locale == null ? null : locale.toLanguageTag();
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public List<Tag> getTags() {
        // Returns the live list, so changes made through it show in the item and in what it
        // serializes.
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * The item's properties by name.
     */
    public Map<String, ItemProperty> getPropertyDefinitions() {
        // Returns the live map, so a property added here without a matching name key is written
        // with its own name and comes back under that name.
        return propertyDefinitions;
    }

    public void setPropertyDefinitions(Map<String, ItemProperty> propertyDefinitions) {
        this.propertyDefinitions = propertyDefinitions;
    }

    @Override
    public String toString() {
        // Reads like "PAGE portal/home"; an unset context or name prints as null.
        return getType() + " " + contextItemName + "/" + name;
    }
}
