/*
 * Exports a whole repository, for both repository and repository template items, into a temporary
 * zip file that the base handler then stores and deletes. The manifest item id becomes a
 * repository id once a fixed prefix is removed. The export service then streams that repository
 * into a freshly created temp file.
 */
package com.galdalor.cxp.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.ProvisionItemTypes;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.repository.ProvisioningDao;
import com.galdalor.portal.contentservices.business.exception.ExportException;
import com.galdalor.portal.contentservices.business.exporter.ExportService;
import com.galdalor.portal.contentservices.configuration.FileSystemConfiguration;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentRepositoryExportHandler extends AbstractExportItemHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ContentRepositoryExportHandler.class);
    private static final String ZIP_EXT = ".zip";
    private static final String EXPERIENCE_REPOSITORY_PREFIX = "experienceRepository-";

    private final ExportService exportService;
    private final List<String> supportedItemTypes;
    private final FileSystemConfiguration fileSystemConfiguration;


    public ContentRepositoryExportHandler(ProvisioningDao provisioningDao, ExportService exportService,
        FileSystemConfiguration fileSystemConfiguration) {
        super(provisioningDao);
        this.exportService = exportService;
        this.fileSystemConfiguration = fileSystemConfiguration;
        // An immutable list of the "repository" and "repositoryTemplate" type strings that
        // canHandle matches exactly.
        supportedItemTypes = ImmutableList.of(
            ProvisionItemTypes.REPOSITORY.getType(),
            ProvisionItemTypes.REPOSITORY_TEMPLATE.getType());
    }

    @Override
    protected Path handleExport(ExportItemCommand command) {
        String repoId = command.getManifestItem().getItemId();
        // replaceFirst removes the first occurrence of the prefix wherever it appears, so
        // "experienceRepository-main" becomes "main". An id without the prefix is used unchanged.
        repoId = repoId.replaceFirst(EXPERIENCE_REPOSITORY_PREFIX, "");
        Path tmpPath = null;
        try {
            // A random UUID name with a .zip suffix in the configured temp directory keeps
            // parallel exports apart.
            tmpPath = File.createTempFile(UUID.randomUUID().toString(), ZIP_EXT,
                new File(fileSystemConfiguration.getTempDir())).toPath();
            exportService.write(repoId, Files.newOutputStream(tmpPath));
        } catch (IOException ex) {
            // tmpPath is still null if creating the temp file failed, so only a file that was
            // created is deleted before the error is wrapped in ExportException.
            FileUtils.deleteQuietly(tmpPath == null ? null : tmpPath.toFile());
            LOG.error("Could not create export package for {}/{}", command.getPackageUuid(),
                command.getManifestItem().getItemId(), ex);
            throw new ExportException("Could not create export package", ex);
        } catch (ExportException ex) {
            // handle() only cleans up a returned path, so a failed write removes its file here.
            FileUtils.deleteQuietly(tmpPath.toFile());
            throw ex;
        }
        return tmpPath;
    }

    @Override
    public boolean canHandle(ExportItemCommand command) {
        return supportedItemTypes.contains(command.getManifestItem().getItemType());
    }


}
