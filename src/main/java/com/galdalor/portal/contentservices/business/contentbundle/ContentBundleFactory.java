package com.galdalor.portal.contentservices.business.contentbundle;

import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoriesType;
import com.galdalor.portal.contentservices.business.exception.ImportException;
import com.galdalor.portal.contentservices.importexport.domain.ContentBundle;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;

import java.io.File;

import javax.xml.bind.JAXB;

import org.springframework.stereotype.Component;

/**
 * Reads unpacked content packages.
 */
@Component
public class ContentBundleFactory {

    private static final String REPOSITORY_FILE_NAME = "repository.xml";

    /**
     * @param dir the unpacked package
     * @param modelFileName its model file, "model.xml" or "package.xml"
     * @throws ImportException when the model file is absent
     */
    public ContentBundle createBundle(File dir, String modelFileName) {
        return new ContentBundle(dir, JAXB.unmarshal(existing(dir, modelFileName), ContentItems.class));
    }

    /**
     * @return the repositories the package's repository.xml names
     * @throws ImportException when the package has no repository.xml
     */
    public CmisRepositoriesType getRepository(File dir) {
        return JAXB.unmarshal(existing(dir, REPOSITORY_FILE_NAME), CmisRepositoriesType.class);
    }

    private static File existing(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            throw new ImportException("Bundle has no " + fileName);
        }
        return file;
    }
}
