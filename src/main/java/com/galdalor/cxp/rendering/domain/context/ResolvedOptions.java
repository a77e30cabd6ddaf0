/*
 * Maps each widget uuid to its option lists, keyed by option name, wrapping the given map without
 * copying it.
 */
package com.galdalor.cxp.rendering.domain.context;

import com.galdalor.portal.foundation.integration.resource.options.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intermediate representation of resolved options across all widgets
 */
public final class ResolvedOptions {

    private final Map<String, Map<String, List<Option>>> options;

    public ResolvedOptions() {
        options = new HashMap<>();
    }

    public ResolvedOptions(Map<String, Map<String, List<Option>>> options) {
        this.options = options;
    }

    public Map<String, List<Option>> findByWidgetUuid(String uuid) {
        // An unknown uuid yields a new empty map; entries added to it are not kept.
        return options.getOrDefault(uuid, new HashMap<>());
    }
}
