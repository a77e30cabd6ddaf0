package com.galdalor.cxp.portal.service.content;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;

import java.util.Set;

/**
 * Resolves content references to the content services' documents.
 */
public interface ContentReferencesService {

    /**
     * @return the documents that the references point at, from the portal's repositories
     */
    Set<Document> getICEContent(Set<ContentReference> contentRefs, String portalName) throws ItemNotFoundException;
}
