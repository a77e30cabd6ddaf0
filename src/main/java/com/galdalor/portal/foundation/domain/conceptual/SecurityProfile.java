package com.galdalor.portal.foundation.domain.conceptual;

/**
 * What a user may do with an item, from most to least.
 */
public enum SecurityProfile {
    ADMIN,
    CREATOR,
    COLLABORATOR,
    CONTRIBUTOR,
    CONSUMER,
    NONE
}
