package com.galdalor.portal.foundation.domain.conceptual;

/**
 * The type of an item property's value.
 */
public enum PropertyType {
    STRING,
    CONTENT_REF,
    LINK_REF
}
