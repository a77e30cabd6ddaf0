package com.galdalor.portal.foundation.integration.resource.content.dto;

import java.util.Map;

/**
 * A content document: its id and its content as named values.
 */
public class Document {

    private final String id;
    private final Map<String, Object> content;

    public Document(String id, Map<String, Object> content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getContentAsMap() {
        return content;
    }
}
