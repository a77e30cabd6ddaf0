/*
 * A single field condition built either by the static helpers or by Jackson through the annotated
 * constructor; Filter casts every definition added to it to this class.
 */
package com.galdalor.portal.foundation.domain.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * A condition on one field of an item, such as {"field": "state", "comparisonParameter": "EQUALS",
 * "value": "ASSIGNED"}. A LIKE value is the list of accepted values.
 */
public class FieldFilterDefinition extends FilterDefinition {

    private final String field;
    private final ComparisonParameter comparisonParameter;
    private final Object value;

    /**
     * Jackson calls this constructor by property name; value is typed Object, so a JSON string,
     * number, array or object arrives as the matching plain Java value.
     */
    @JsonCreator
    public FieldFilterDefinition(@JsonProperty("field") String field,
                                 @JsonProperty("comparisonParameter") ComparisonParameter comparisonParameter,
                                 @JsonProperty("value") Object value) {
        this.field = field;
        this.comparisonParameter = comparisonParameter;
        this.value = value;
    }

    public static FieldFilterDefinition like(String field, Object... values) {
        // Arrays.asList gives a fixed-size list backed by the varargs array; like("state", "A",
        // "B") holds [A, B], and no values gives an empty list.
        return new FieldFilterDefinition(field, ComparisonParameter.LIKE, Arrays.asList(values));
    }

    public static FieldFilterDefinition eq(String field, Object value) {
        return new FieldFilterDefinition(field, ComparisonParameter.EQUALS, value);
    }

    public static FieldFilterDefinition nullValue(String field) {
        // IS_NULL carries no value, so getValue returns null.
        return new FieldFilterDefinition(field, ComparisonParameter.IS_NULL, null);
    }

    public String getField() {
        return field;
    }

    public ComparisonParameter getComparisonParameter() {
        return comparisonParameter;
    }

    public Object getValue() {
        return value;
    }
}
