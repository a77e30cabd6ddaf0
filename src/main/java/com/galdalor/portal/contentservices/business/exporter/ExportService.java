/*
 * Both public writes differ only in the function that picks the model's items; the private write
 * then emits that model, the repository entry when the repository is not the shared one, and one
 * zip entry per picked item. The repository is looked up inside the try block, so a missing
 * repository still closes the output stream. The content entries follow exactly the items in the
 * written model, so model.xml and the files always agree.
 */
package com.galdalor.portal.contentservices.business.exporter;

import com.galdalor.portal.commons.api.content.ContentRefs;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoriesType;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoryType;
import com.galdalor.portal.contentservices.business.exception.ExportException;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;
import com.galdalor.portal.contentservices.repository.exception.RepositoryNotFoundException;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.galdalor.portal.contentservices.repository.service.RepositoryService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;

import org.springframework.stereotype.Service;

/**
 * Writes content packages as the import reads them: model.xml, the files under content/, and for an experience
 * repository (any but the shared one) repository.xml naming it. Each write closes the stream.
 */
@Service
public class ExportService {

    private static final String REPOSITORY_FILE_NAME = "repository.xml";

    private final RepositoryFactory repositoryFactory;

    public ExportService(RepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    /**
     * Writes the whole repository.
     */
    public void write(String repositoryId, OutputStream out) {
        // The selector returns the stored model unchanged, so every item and its file go into the
        // zip.
        write(repositoryId, RepositoryService::readModel, out);
    }

    /**
     * Writes the referenced documents of the repository.
     *
     * @param optionalMeta names of optional metadata to add; this store keeps none
     */
    public void write(String repositoryId, ContentRefs contentRefs, OutputStream out, String[] optionalMeta) {
        // Only each ref's id is used; its repositoryId and path are ignored, and duplicate ids
        // collapse into one.
        Set<String> ids = contentRefs.contentRefs().stream().map(ContentRefs.ContentRef::id).collect(Collectors.toSet());
        write(repositoryId, repository -> {
            ContentItems model = new ContentItems();
            // Items keep the stored model's order, and a ref whose id the repository lacks simply
            // produces no item.
            repository.readModel().getItems().stream().filter(item -> ids.contains(item.getId()))
                .forEach(model.getItems()::add);
            return model;
        }, out);
    }

    private void write(String repositoryId, Function<RepositoryService, ContentItems> documents, OutputStream out) {
        // Closing the zip also closes the caller's stream, on success and on failure alike.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            RepositoryService repository = repositoryFactory.getRepositoryService(repositoryId);
            ContentItems model = documents.apply(repository);
            putXml(zip, ContentItems.MODEL_FILE, model);
            if (!RepositoryFactory.SHARED_REPOSITORY.equals(repositoryId)) {
                CmisRepositoryType repositoryType = new CmisRepositoryType();
                repositoryType.setRepositoryId(repositoryId);
                CmisRepositoriesType repositories = new CmisRepositoriesType();
                repositories.getRepository().add(repositoryType);
                putXml(zip, REPOSITORY_FILE_NAME, repositories);
            }
            for (ContentItems.Item item : model.getItems()) {
                // The entry name joins the content folder and the stored path directly, so the
                // import finds each file at the same relative location.
                zip.putNextEntry(new ZipEntry(ContentItems.CONTENT_FOLDER + item.getPath()));
                // A missing file raises an IOException here, which becomes an ExportException
                // after earlier entries were already written.
                Files.copy(repository.contentFile(item.getPath()), zip);
            }
        } catch (IOException | RepositoryNotFoundException e) {
            throw new ExportException("Could not export repository " + repositoryId + ": " + e.getMessage(), e);
        }
    }

    private static void putXml(ZipOutputStream zip, String name, Object jaxbRoot) throws IOException {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The XML is built in a buffer first, so the entry is opened only once marshalling has
        // finished.
        JAXB.marshal(jaxbRoot, xml);
        // Opening a new entry closes the previous one, so the entries never overlap.
        zip.putNextEntry(new ZipEntry(name));
        xml.writeTo(zip);
    }
}
