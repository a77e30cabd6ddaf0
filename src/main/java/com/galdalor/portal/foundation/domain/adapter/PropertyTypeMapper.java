package com.galdalor.portal.foundation.domain.adapter;

import com.galdalor.portal.foundation.domain.conceptual.PropertyType;

/**
 * The names property types go by in models and keys.
 */
public final class PropertyTypeMapper {

    private PropertyTypeMapper() {
    }

    public static String getTypeName(PropertyType type) {
        switch (type) {
            case CONTENT_REF:
                return "contentRef";
            case LINK_REF:
                return "linkRef";
            default:
                return "string";
        }
    }
}
