/*
 * A fluent request built by chaining ids and loadSourceRelationships, each of which returns this;
 * ContentApiQueryService reads it back through the getters.
 */
package com.galdalor.portal.contentservices.content.domain;

import java.util.Arrays;
import java.util.List;

/**
 * Documents to find by id, optionally with the documents they refer to.
 */
public class QueryRequest {

    /**
     * Empty by default, so a request without ids matches nothing.
     */
    private List<String> ids = List.of();
    private boolean loadSourceRelationships;

    public QueryRequest ids(String... ids) {
        // A fixed-size view of the varargs array.
        this.ids = Arrays.asList(ids);
        return this;
    }

    public QueryRequest loadSourceRelationships(boolean loadSourceRelationships) {
        this.loadSourceRelationships = loadSourceRelationships;
        return this;
    }

    public List<String> getIds() {
        return ids;
    }

    public boolean isLoadSourceRelationships() {
        return loadSourceRelationships;
    }
}
