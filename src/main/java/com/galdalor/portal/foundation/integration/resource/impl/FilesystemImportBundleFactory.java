package com.galdalor.portal.foundation.integration.resource.impl;

import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.integration.resource.exceptions.InvalidImportBundleException;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.stream.StreamSource;

import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.XmlMappingException;

/**
 * Reads an unpacked package item folder into an import bundle.
 */
public class FilesystemImportBundleFactory {

    private static final String MODEL_XML = "model.xml";

    private final Unmarshaller unmarshaller;

    public FilesystemImportBundleFactory(Unmarshaller unmarshaller) {
        this.unmarshaller = unmarshaller;
    }

    /**
     * @param validate whether the folder must hold a model whose root is an item
     * @throws InvalidImportBundleException when the model is missing or is not an item
     */
    public FilesystemImportBundle createBundle(File directory, String contextItemName, boolean validate)
        throws InvalidImportBundleException {
        File model = new File(directory, MODEL_XML);
        Object root = null;
        if (model.isFile()) {
            try {
                root = unmarshaller.unmarshal(new StreamSource(model));
            } catch (IOException | XmlMappingException e) {
                throw new InvalidImportBundleException("Cannot read " + MODEL_XML + ": " + e.getMessage());
            }
        }
        if (validate && !(root instanceof Item)) {
            throw new InvalidImportBundleException(MODEL_XML + " with an item is missing");
        }
        return new FilesystemImportBundle(directory, contextItemName,
            new FilesystemImportBundle.BundledItem((Item) root));
    }
}
