/*
 * Maps one repository element of repository.xml to its id; ExportService fills it through
 * setRepositoryId and adds it to a repositories root before marshalling.
 */
package com.galdalor.portal.commons.api.content.jaxb.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "repository")
@XmlAccessorType(XmlAccessType.FIELD)
public class CmisRepositoryType {

    private String repositoryId;

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }
}
