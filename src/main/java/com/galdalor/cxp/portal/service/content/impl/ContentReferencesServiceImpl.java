package com.galdalor.cxp.portal.service.content.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.cxp.portal.service.content.ContentReferencesService;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;
import com.galdalor.portal.foundation.integration.resource.exceptions.ContentServicesResourceNotFoundException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Service;

/**
 * Resolves content references against the content repositories the portal knows: those stored under the portal and
 * the shared ones under the server context. The portal keeps no copy of the content services' documents, so each
 * document holds the reference's uuid as its id and its repository id as its only content; a reference into a
 * repository the portal does not know throws {@link ContentServicesResourceNotFoundException}.
 */
@Service
public class ContentReferencesServiceImpl implements ContentReferencesService {

    private final ItemBusinessService<ContentRepository> repositoryService;

    public ContentReferencesServiceImpl(ItemBusinessService<ContentRepository> repositoryService) {
        this.repositoryService = repositoryService;
    }

    @Override
    public Set<Document> getICEContent(Set<ContentReference> contentRefs, String portalName) {
        Set<String> repositoryIds = Stream.of(portalName, SERVER_CONTEXT)
            .flatMap(context -> repositoryService.getItems(context, null, null, -1).stream())
            .map(ContentRepository::getRepositoryId)
            .collect(Collectors.toSet());
        Set<Document> documents = new LinkedHashSet<>();
        for (ContentReference reference : contentRefs) {
            if (!repositoryIds.contains(reference.getRepositoryId())) {
                throw new ContentServicesResourceNotFoundException(String.format(
                    "No content repository '%s' in '%s' for %s", reference.getRepositoryId(), portalName, reference));
            }
            documents.add(new Document(reference.getUuid(), Map.of("repositoryId", reference.getRepositoryId())));
        }
        return documents;
    }
}
