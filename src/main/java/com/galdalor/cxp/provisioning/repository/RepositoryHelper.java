/*
 * Inspects item zip files for a repository.xml entry and reads the repository ID from it.
 * getRepositoryId expands the zip into a working directory, walks it for the first repository.xml,
 * unmarshals that file and deletes the expanded directory afterwards. isExperienceRepository
 * checks only for a top-level entry of that exact name, without expanding the zip.
 */
package com.galdalor.cxp.provisioning.repository;

import com.galdalor.cxp.provisioning.service.ZipExtractor;
import com.galdalor.portal.commons.api.content.jaxb.repository.CmisRepositoriesType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

public class RepositoryHelper {

    private static final String REPOSITORY_FILE_NAME = "repository.xml";
    private static final Logger LOG = LoggerFactory.getLogger(RepositoryHelper.class);

    private ZipExtractor zipExtractor;
    private Unmarshaller unmarshaller;

    public RepositoryHelper(final ZipExtractor zipExtractor, Unmarshaller unmarshaller) {
        this.zipExtractor = zipExtractor;
        this.unmarshaller = unmarshaller;
    }

    public Optional<String> getRepositoryId(Path item, final String itemUuid) {
        Path expandedZipPath = null;
        try {
            expandedZipPath = zipExtractor.expandZip(item, itemUuid);
            Optional<Path> repositoryFilePath = getRepositoryFilePath(expandedZipPath);
            if (repositoryFilePath.isPresent()) {
                return getRepositoryIdFromRepositoryFile(repositoryFilePath.get().toFile());
            }
        } catch (IOException e) {
            LOG.error("Failed to unmarshal repositories for {}", itemUuid, e);
        } finally {
            // expandedZipPath stays null if expandZip threw, so there is nothing to remove.
            // deleteQuietly swallows its own errors, so the cleanup does not replace the result.
            if (expandedZipPath != null) {
                FileUtils.deleteQuietly(expandedZipPath.toFile());
            }
        }

        return Optional.empty();
    }

    public boolean isExperienceRepository(File zipFile) throws IOException {
        LOG.trace("isExperienceRepository({})", zipFile.getAbsolutePath());
        try (
                ZipFile importZip = new ZipFile(zipFile)
        ) {
            return (importZip.getEntry(REPOSITORY_FILE_NAME) != null);
        }

    }

    private Optional<Path> getRepositoryFilePath(Path expandedZipPath) throws IOException {
        try (Stream<Path> pathStream = Files.walk(expandedZipPath)) {
            return pathStream
                    .filter(e -> e.endsWith(REPOSITORY_FILE_NAME))
                    .findFirst();
        }
    }

    private Optional<String> getRepositoryIdFromRepositoryFile(File repositoryFile) throws IOException {
        Object unmarshalled = unmarshaller.unmarshal(new StreamSource(repositoryFile));
        // Any other root object gives an empty result rather than a ClassCastException.
        if (!(unmarshalled instanceof CmisRepositoriesType)) {
            return Optional.empty();
        }

        CmisRepositoriesType repositories = (CmisRepositoriesType) unmarshalled;
        // Only the first repository's ID is returned, and any further entries are ignored.
        return Optional.of(repositories.getRepository().get(0).getRepositoryId());
    }
}
