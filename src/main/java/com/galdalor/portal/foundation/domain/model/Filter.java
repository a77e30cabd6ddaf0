package com.galdalor.portal.foundation.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions, all of which a listed item meets.
 */
public class Filter {

    private final List<FieldFilterDefinition> fieldFilterDefinitions = new ArrayList<>();

    public void addFilterDefinition(FilterDefinition filterDefinition) {
        fieldFilterDefinitions.add((FieldFilterDefinition) filterDefinition);
    }

    /**
     * The live list of conditions.
     */
    public List<FieldFilterDefinition> getFieldFilterDefinitions() {
        return fieldFilterDefinitions;
    }
}
