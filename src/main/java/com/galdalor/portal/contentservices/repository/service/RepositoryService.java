package com.galdalor.portal.contentservices.repository.service;

import com.galdalor.portal.contentservices.importexport.domain.ContentItems;

import java.io.File;
import java.nio.file.Path;

import javax.xml.bind.JAXB;

import org.apache.commons.lang3.StringUtils;

/**
 * One content repository, stored as a folder laid out as a content package: model.xml lists the documents, each
 * document's file is at content/{path}.
 */
public class RepositoryService {

    private final String repositoryId;
    private final Path folder;

    public RepositoryService(String repositoryId, Path folder) {
        this.repositoryId = repositoryId;
        this.folder = folder;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public Path getFolder() {
        return folder;
    }

    /**
     * @return the repository's documents; none while nothing was imported
     */
    public ContentItems readModel() {
        File model = folder.resolve(ContentItems.MODEL_FILE).toFile();
        return model.isFile() ? JAXB.unmarshal(model, ContentItems.class) : new ContentItems();
    }

    public void writeModel(ContentItems model) {
        JAXB.marshal(model, folder.resolve(ContentItems.MODEL_FILE).toFile());
    }

    public Path contentFile(String documentPath) {
        return contentFile(folder, documentPath);
    }

    /**
     * @param folder a repository folder or an unpacked package
     * @param documentPath a clean document path, with or without its leading "/"
     * @return where the document's file is in that folder
     */
    public static Path contentFile(Path folder, String documentPath) {
        return folder.resolve(ContentItems.CONTENT_FOLDER).resolve(StringUtils.removeStart(documentPath, "/"));
    }
}
