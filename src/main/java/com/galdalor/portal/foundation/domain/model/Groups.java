/*
 * Root of a groups document, holding its groups as repeated group elements with no extra wrapper.
 */
package com.galdalor.portal.foundation.domain.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The groups of a package.
 */
@XmlRootElement(name = "groups")
@XmlAccessorType(XmlAccessType.FIELD)
public class Groups {

    /**
     * Starts empty, so getGroups is non-null unless setGroups is given null; the list it returns
     * is live.
     */
    @XmlElement(name = "group")
    private List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
