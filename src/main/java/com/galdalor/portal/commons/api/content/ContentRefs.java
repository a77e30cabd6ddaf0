package com.galdalor.portal.commons.api.content;

import java.util.List;

/**
 * References to the content documents of one export.
 */
public record ContentRefs(List<ContentRef> contentRefs) {

    /**
     * A document of a repository, by its id and its path.
     */
    public record ContentRef(String repositoryId, String id, String path) {
    }
}
