package com.galdalor.portal.foundation.domain.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A condition items must meet to be listed. In JSON every definition is a field filter.
 */
@JsonDeserialize(as = FieldFilterDefinition.class)
public abstract class FilterDefinition {

    /**
     * How a field is compared: equal to the value, equal to any of the values, or unset.
     */
    public enum ComparisonParameter {
        EQUALS,
        LIKE,
        IS_NULL
    }
}
