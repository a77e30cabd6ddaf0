/*
 * Answers a query by reading the model of every repository folder that RepositoryFactory lists and
 * matching its items by id. Results from all repositories go into one list, so an id present in
 * two repositories yields two documents.
 */
package com.galdalor.portal.contentservices.repository.service.api;

import com.galdalor.portal.contentservices.content.domain.Document;
import com.galdalor.portal.contentservices.content.domain.QueryRequest;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.galdalor.portal.contentservices.repository.service.RepositoryService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class ContentApiQueryService {

    private final RepositoryFactory repositoryFactory;

    public ContentApiQueryService(RepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    /**
     * Finds the documents of the requested ids in every repository and, when asked, the documents they refer to in
     * the same repository.
     */
    public Collection<Document> query(QueryRequest request) {
        List<Document> documents = new ArrayList<>();
        try {
            for (RepositoryService repository : repositoryFactory.getRepositoryServices()) {
                List<ContentItems.Item> items = repository.readModel().getItems();
                // Rebuilt for each repository, so targets found in one repository never widen the
                // match in another.
                Set<String> ids = new HashSet<>(request.getIds());
                if (request.isLoadSourceRelationships()) {
                    // Only directly requested items add targets, so relationships are followed one
                    // level deep: with ids [a], where a targets b and b targets c, the result is a
                    // and b but not c.
                    items.stream().filter(item -> request.getIds().contains(item.getId()))
                        .forEach(item -> ids.addAll(item.getTargets()));
                }
                items.stream().filter(item -> ids.contains(item.getId()))
                    .forEach(item -> documents.add(new Document(item.getId(), repository.getRepositoryId(),
                        item.getPath())));
            }
        } catch (IOException e) {
            // Listing the store root can fail; the error is rethrown unchecked because query
            // declares no IOException.
            throw new UncheckedIOException(e);
        }
        return documents;
    }
}
