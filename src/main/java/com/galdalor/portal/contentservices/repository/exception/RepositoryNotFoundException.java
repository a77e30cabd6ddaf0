/*
 * Unchecked error for a repository id that names no repository; its message carries the id.
 */
package com.galdalor.portal.contentservices.repository.exception;

public class RepositoryNotFoundException extends RuntimeException {

    public RepositoryNotFoundException(String repositoryId) {
        super("Repository not found: " + repositoryId);
    }
}
