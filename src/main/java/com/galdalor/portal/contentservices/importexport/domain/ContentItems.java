package com.galdalor.portal.contentservices.importexport.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a content package's model.xml (or package.xml), and of a repository folder's model.xml: the documents,
 * each with its id, its path and the ids it refers to. Each document's file is at content/{path} next to the model.
 */
@XmlRootElement(name = "contentItems")
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentItems {

    public static final String MODEL_FILE = "model.xml";
    public static final String CONTENT_FOLDER = "content";

    @XmlElement(name = "item")
    private List<Item> items = new ArrayList<>();

    /**
     * The live list, so callers add to it and remove from it.
     */
    public List<Item> getItems() {
        return items;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Item {

        @XmlAttribute
        private String id;

        /**
         * Absolute within its repository, such as "/generated-content/article.xml".
         */
        @XmlAttribute
        private String path;

        /**
         * Ids of the documents this one refers to (its source relationships).
         */
        @XmlAttribute
        @XmlList
        private List<String> targets = new ArrayList<>();

        Item() {
        }

        public Item(String id, String path, List<String> targets) {
            this.id = id;
            this.path = path;
            this.targets = targets;
        }

        public String getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public List<String> getTargets() {
            return targets;
        }
    }
}
