/*
 * Maps widget uuids to their message bundles, wrapping the given map without copying it.
 */
package com.galdalor.cxp.rendering.domain.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Intermediate representation of resolved message bundles across all widgets
 */
public final class ResolvedMessageBundles {

    private final Map<String, ResolvedMessageBundle> resolvedMessageBundles;

    public ResolvedMessageBundles() {
        resolvedMessageBundles = new HashMap<>();
    }

    public ResolvedMessageBundles(Map<String, ResolvedMessageBundle> resolvedMessageBundles) {
        this.resolvedMessageBundles = resolvedMessageBundles;
    }

    public ResolvedMessageBundle findByWidgetUuid(String uuid) {
        // An unknown uuid yields a new empty bundle instead of null, so callers can read it
        // without a null check.
        return resolvedMessageBundles.getOrDefault(uuid, new ResolvedMessageBundle());
    }
}
