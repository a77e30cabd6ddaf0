package com.galdalor.portal.contentservices.repository.protocol.cmis.impl;

import com.galdalor.portal.contentservices.repository.exception.RepositoryNotFoundException;
import com.galdalor.portal.contentservices.repository.service.RepositoryService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The content store: each repository is a folder, named by its id, under the store root. The shared repository
 * always exists.
 */
@Component
public class RepositoryFactory {

    public static final String SHARED_REPOSITORY = "contentRepository";

    private final Path root;

    public RepositoryFactory(@Value("${contentservices.store.root}") String root) throws IOException {
        this.root = Paths.get(root).toAbsolutePath().normalize();
        Files.createDirectories(this.root.resolve(SHARED_REPOSITORY));
    }

    /**
     * @throws RepositoryNotFoundException when no repository has that id
     */
    public RepositoryService getRepositoryService(String repositoryId) {
        RepositoryService repository = repository(repositoryId);
        if (!Files.isDirectory(repository.getFolder())) {
            throw new RepositoryNotFoundException(repositoryId);
        }
        return repository;
    }

    /**
     * @return the repository of that id, created empty when absent
     */
    public RepositoryService createRepositoryService(String repositoryId) throws IOException {
        RepositoryService repository = repository(repositoryId);
        Files.createDirectories(repository.getFolder());
        return repository;
    }

    public List<RepositoryService> getRepositoryServices() throws IOException {
        try (Stream<Path> folders = Files.list(root)) {
            return folders.filter(Files::isDirectory)
                .map(folder -> new RepositoryService(folder.getFileName().toString(), folder))
                .collect(Collectors.toList());
        }
    }

    private RepositoryService repository(String repositoryId) {
        Path folder = root.resolve(repositoryId).normalize();
        // An id is one folder name: "a/b" or ".." names no repository.
        if (!root.equals(folder.getParent())) {
            throw new RepositoryNotFoundException(repositoryId);
        }
        return new RepositoryService(repositoryId, folder);
    }
}
