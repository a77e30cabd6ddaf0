package com.galdalor.portal.contentservices.business.importer;

import com.galdalor.commons.exceptions.DataException;
import com.galdalor.commons.utils.PathUtils;
import com.galdalor.commons.utils.ZipUtil;
import com.galdalor.portal.contentservices.business.contentbundle.ContentBundleFactory;
import com.galdalor.portal.contentservices.business.exception.ImportException;
import com.galdalor.portal.contentservices.configuration.FileSystemConfiguration;
import com.galdalor.portal.contentservices.importexport.domain.ContentBundle;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.galdalor.portal.contentservices.repository.service.RepositoryService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Imports content packages (model.xml, optional repository.xml, the files under content/) into repositories. A
 * document keeps its id and path, unless the package is imported as a duplicate.
 */
@Service
public class ImportService {

    private static final Logger LOG = LoggerFactory.getLogger(ImportService.class);

    private final RepositoryFactory repositoryFactory;
    private final ContentBundleFactory contentBundleFactory;
    private final FileSystemConfiguration fileSystemConfiguration;

    public ImportService(RepositoryFactory repositoryFactory, ContentBundleFactory contentBundleFactory,
        FileSystemConfiguration fileSystemConfiguration) {
        this.repositoryFactory = repositoryFactory;
        this.contentBundleFactory = contentBundleFactory;
        this.fileSystemConfiguration = fileSystemConfiguration;
    }

    /**
     * Imports into the shared repository, replacing documents of the same id or path.
     *
     * @return the paths of the items not imported, whose file the bundle lacks
     */
    public List<String> importSharedBundle(ContentBundle bundle) {
        return importBundle(bundle, RepositoryFactory.SHARED_REPOSITORY, "/", false, true);
    }

    /**
     * Imports into a repository, which is created when absent.
     *
     * @param path the folder the bundle's paths are placed under, "/" to keep them
     * @param clear whether the repository's documents are removed first
     * @param overwrite whether documents of the same id or path are replaced; if not, such items are not imported
     * @return the paths of the items not imported
     */
    public List<String> importBundle(ContentBundle bundle, String repositoryId, String path, boolean clear,
        boolean overwrite) {
        try {
            return importItems(bundle, repositoryFactory.createRepositoryService(repositoryId), path, clear,
                overwrite, false);
        } catch (IOException e) {
            throw new ImportException("Could not import into repository " + repositoryId, e);
        }
    }

    /**
     * Imports a package zip into a repository.
     *
     * @param createRepository whether an absent repository is created, else it is a RepositoryNotFoundException
     */
    public void importStream(InputStream zip, String path, boolean clear, boolean overwrite, String repositoryId,
        boolean createRepository) {
        try {
            RepositoryService repository = createRepository ? repositoryFactory.createRepositoryService(repositoryId)
                : repositoryFactory.getRepositoryService(repositoryId);
            importZip(zip, repository, path, clear, overwrite, false);
        } catch (IOException e) {
            throw new ImportException("Could not import into repository " + repositoryId, e);
        }
    }

    /**
     * Imports a package zip into the shared repository, replacing documents of the same id or path.
     */
    public void importSharedContentBundle(InputStream zip) throws IOException {
        importZip(zip, repositoryFactory.getRepositoryService(RepositoryFactory.SHARED_REPOSITORY), "/", false,
            true, false);
    }

    /**
     * Imports a package zip as a copy into the named repository, which is created when absent: the documents keep
     * their paths and get new ids.
     */
    public void importAsDuplicate(InputStream zip, String path, boolean clear, boolean overwrite,
        String repositoryName) throws IOException {
        importZip(zip, repositoryFactory.createRepositoryService(repositoryName), path, clear, overwrite, true);
    }

    private void importZip(InputStream zip, RepositoryService repository, String path, boolean clear,
        boolean overwrite, boolean newIds) throws IOException {
        Path dir = Files.createTempDirectory(Paths.get(fileSystemConfiguration.getTempDir()), "import");
        try {
            ZipUtil.expandZipFile(new ZipInputStream(zip), dir.toFile());
            ContentBundle bundle = contentBundleFactory.createBundle(dir.toFile(), ContentItems.MODEL_FILE);
            List<String> notImported = importItems(bundle, repository, path, clear, overwrite, newIds);
            if (!notImported.isEmpty()) {
                LOG.warn("Not imported into {}: {}", repository.getRepositoryId(), notImported);
            }
        } finally {
            FileUtils.deleteQuietly(dir.toFile());
        }
    }

    /**
     * One import at a time, as each rewrites its repository's model.
     */
    private synchronized List<String> importItems(ContentBundle bundle, RepositoryService repository, String path,
        boolean clear, boolean overwrite, boolean newIds) throws IOException {
        ContentItems model = repository.readModel();
        if (clear) {
            FileUtils.deleteDirectory(repository.contentFile("").toFile());
            model = new ContentItems();
        }
        List<ContentItems.Item> items = bundle.contentItems().getItems();
        Map<String, String> ids = new HashMap<>();
        items.forEach(item -> ids.put(item.getId(), newIds ? UUID.randomUUID().toString() : item.getId()));

        List<String> notImported = new ArrayList<>();
        for (ContentItems.Item item : items) {
            String relativePath = cleanPath(item.getPath());
            String targetPath = "/" + cleanPath(path + "/" + relativePath);
            String id = ids.get(item.getId());
            Path file = RepositoryService.contentFile(bundle.directory().toPath(), relativePath);
            List<ContentItems.Item> existing = model.getItems().stream()
                .filter(stored -> Objects.equals(stored.getId(), id) || stored.getPath().equals(targetPath))
                .collect(Collectors.toList());
            if (!Files.isRegularFile(file) || !overwrite && !existing.isEmpty()) {
                notImported.add(item.getPath());
                continue;
            }
            for (ContentItems.Item stored : existing) {
                Files.deleteIfExists(repository.contentFile(stored.getPath()));
            }
            model.getItems().removeAll(existing);
            Path target = repository.contentFile(targetPath);
            Files.createDirectories(target.getParent());
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            List<String> targets = item.getTargets().stream()
                .map(targetId -> ids.getOrDefault(targetId, targetId))
                .collect(Collectors.toList());
            model.getItems().add(new ContentItems.Item(id, targetPath, targets));
        }
        repository.writeModel(model);
        return notImported;
    }

    private static String cleanPath(String path) {
        try {
            return PathUtils.cleanPath(path);
        } catch (DataException e) {
            throw new ImportException(e.getMessage(), e);
        }
    }
}
