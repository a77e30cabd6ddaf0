package com.galdalor.portal.foundation.domain.model;

import com.galdalor.portal.foundation.domain.conceptual.Item;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A content repository of the content services, known to the portal by its repository id.
 */
@XmlRootElement(name = "contentRepository")
public class ContentRepository extends Item {

    private String repositoryId;

    @Override
    public ItemType getItemType() {
        return ItemType.CONTENTREPOSITORY;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }
}
