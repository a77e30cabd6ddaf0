/*
 * Wraps one widget's key-to-message map; the no-argument constructor starts empty.
 */
package com.galdalor.cxp.rendering.domain.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Intermediate representation of a single resolved message bundle
 */
public final class ResolvedMessageBundle {

    private final Map<String, String> result;

    public ResolvedMessageBundle() {
        this(new HashMap<>());
    }

    public ResolvedMessageBundle(Map<String, String> result) {
        this.result = result;
    }

    public Map<String, String> toMap() {
        // Returns the live map, not a copy.
        return this.result;
    }
}
