package com.galdalor.portal.foundation.domain.conceptual;

/**
 * Where an item stands: assigned to a catalog, or deployed.
 */
public enum State {
    ASSIGNED,
    DEPLOYED
}
