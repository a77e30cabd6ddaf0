package com.galdalor.portal.contentservices.content.domain;

/**
 * A document found by a query: its id, its repository and its path in that repository.
 */
public record Document(String id, String repositoryId, String path) {
}
