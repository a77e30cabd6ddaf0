package com.galdalor.portal.commons.api.content.jaxb.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a package's repository.xml: the repositories the package belongs to.
 */
@XmlRootElement(name = "repositories")
@XmlAccessorType(XmlAccessType.FIELD)
public class CmisRepositoriesType {

    private List<CmisRepositoryType> repository = new ArrayList<>();

    /**
     * The live list, so callers add to it.
     */
    public List<CmisRepositoryType> getRepository() {
        return repository;
    }
}
