/*
 * Exports one content item and the documents returned with it into a temporary zip file.
 * handleExport queries the item by id and picks the document with that exact id to decide the
 * repository. It keeps only documents from that repository that sit under the configured
 * generated-content folder and hands their references to the export service. The file path goes
 * back to the base handler, which stores it and deletes it.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.portal.commons.api.content.ContentRefs;
import com.galdalor.portal.contentservices.business.exception.ExportException;
import com.galdalor.portal.contentservices.business.exporter.ExportService;
import com.galdalor.portal.contentservices.configuration.CmisConfiguration;
import com.galdalor.portal.contentservices.configuration.FileSystemConfiguration;
import com.galdalor.portal.contentservices.content.domain.Document;
import com.galdalor.portal.contentservices.content.domain.QueryRequest;
import com.galdalor.portal.contentservices.repository.service.api.ContentApiQueryService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentItemExportHandler extends AbstractExportItemHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ContentItemExportHandler.class);
    private static final String ZIP_EXT = ".zip";
    /**
     * Null value passed as the optional-metadata argument of the export write.
     */
    private static final String[] NO_OPTIONAL_META = null;

    private final ContentApiQueryService queryService;
    private final ExportService exportService;

    private final CmisConfiguration cmisConfiguration;
    private final FileSystemConfiguration fileSystemConfiguration;

    public ContentItemExportHandler(ProvisioningDao provisioningDao, ContentApiQueryService queryService,
        ExportService exportService, CmisConfiguration cmisConfiguration,
        FileSystemConfiguration fileSystemConfiguration) {
        super(provisioningDao);
        this.queryService = queryService;
        this.exportService = exportService;
        this.cmisConfiguration = cmisConfiguration;
        this.fileSystemConfiguration = fileSystemConfiguration;
    }

    @Override
    public boolean canHandle(ExportItemCommand command) {
        // Accepts only manifest items whose type is exactly "contentItem"; the comparison is
        // case-sensitive.
        return ProvisionItemTypes.CONTENT_ITEM.getType().equals(command.getManifestItem().getItemType());
    }

    @Override
    protected Path handleExport(ExportItemCommand command) {
        String itemId = command.getManifestItem().getItemId();
        Collection<Document> documents = findItemsToExport(itemId);

        // The query can return more documents than the requested one, so the item is found by id.
        // If none matches, ExportException is thrown before any temp file exists, and handle turns
        // it into a FAILED reply.
        Document originalItem = getOriginalItem(itemId, documents);
        String repositoryId = originalItem.repositoryId();

        ContentRefs contentRefs = getContentRefs(repositoryId, documents);
        Path tmpPath = null;
        try {
            // A random UUID name with a .zip suffix in the configured temp directory keeps
            // parallel exports from colliding.
            tmpPath = File.createTempFile(UUID.randomUUID().toString(), ZIP_EXT,
                new File(fileSystemConfiguration.getTempDir())).toPath();
            exportService.write(repositoryId, contentRefs, Files.newOutputStream(tmpPath), NO_OPTIONAL_META);
        } catch (IOException e) {
            // tmpPath is still null if creating the temp file failed, hence the check before
            // deleting.
            FileUtils.deleteQuietly(tmpPath == null ? null : tmpPath.toFile());
            LOG.error("Could not create export package for {}/{}", command.getPackageUuid(),
                command.getManifestItem().getItemId(), e);
            throw new ExportException("Could not create export package", e);
        } catch (ExportException e) {
            // handle() only cleans up a returned path, so a failed write removes its file here.
            FileUtils.deleteQuietly(tmpPath.toFile());
            throw e;
        }
        return tmpPath;
    }

    private Collection<Document> findItemsToExport(String itemId) {
        // Requests the item by id together with its source relationships, so the result can hold
        // several documents.
        QueryRequest loadItemAndImagesQuery = new QueryRequest().ids(itemId)
            .loadSourceRelationships(true);
        return queryService.query(loadItemAndImagesQuery);
    }

    private Document getOriginalItem(String itemId, Collection<Document> documents) {
        return documents.stream()
            .filter(document -> document.id().equals(itemId))
            .findFirst()
            .orElseThrow(() -> new ExportException("Error during fetching item by id: " + itemId));
    }

    private ContentRefs getContentRefs(String repositoryId, Collection<Document> documents) {
        // Example: with the generated folder set to /gen, a same-repository document at /gen/img1
        // is kept, while one at /sites/page or one from another repository is dropped. The
        // original item is included only if it also sits under that folder.
        List<ContentRefs.ContentRef> refList = documents.stream()
            .filter(document -> document.repositoryId().equals(repositoryId))
            .filter(this::isGeneratedContent)
            .map(document -> new ContentRefs.ContentRef(document.repositoryId(), document.id(), document.path()))
            .collect(Collectors.toList());

        return new ContentRefs(refList);
    }

    private boolean isGeneratedContent(Document document) {
        // This is a plain string prefix test, so a folder setting of /gen also matches
        // /generated/x.
        return document.path().startsWith(cmisConfiguration.getGeneratedContentFolder());
    }
}
