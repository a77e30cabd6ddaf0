/*
 * Root of the exported XML document, gathering a portal, its items, the rights on them and its
 * content repositories into one tree. Each collection starts empty, so the getters return non-null
 * values until a setter replaces them.
 */
package com.galdalor.portal.foundation.domain.export;

import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;
import com.galdalor.portal.foundation.security.Rights;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A whole experience: the portal, its items (pages with their children, links, catalog items), the
 * rights on all of them and its content repositories.
 */
@XmlRootElement(name = "exportBundle")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExportBundle {

    private Portal portal;
    /**
     * Each entry is written under its own class's root element name, such as page or link, and
     * that name picks the subclass on reading, so a new item kind needs a root element and a place
     * in Item's XmlSeeAlso list.
     */
    @XmlElementWrapper(name = "items")
    @XmlElementRef
    private List<Item> items = new ArrayList<>();
    /**
     * Each entry's element name, itemRight or right, follows its class and picks that class again
     * on reading.
     */
    @XmlElementWrapper(name = "rights")
    @XmlElements({@XmlElement(name = "itemRight", type = ItemRight.class),
            @XmlElement(name = "right", type = Right.class)})
    private Rights rights = new Rights();
    /**
     * Here the element name is fixed as contentRepository rather than taken from the class, so
     * every entry reads back as a ContentRepository.
     */
    @XmlElementWrapper(name = "contentRepositories")
    @XmlElement(name = "contentRepository")
    private List<ContentRepository> contentRepositories = new ArrayList<>();

    public Portal getPortal() {
        return portal;
    }

    public void setPortal(Portal portal) {
        this.portal = portal;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public Rights getRights() {
        return rights;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public List<ContentRepository> getContentRepositories() {
        return contentRepositories;
    }

    public void setContentRepositories(List<ContentRepository> contentRepositories) {
        this.contentRepositories = contentRepositories;
    }
}
