/*
 * Maps widget uuids to their resolved datasource sets, wrapping the given map without copying it.
 */
package com.galdalor.cxp.rendering.domain.context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Intermediate representation of resolved data sources across all widgets
 */
public final class ResolvedDataSources {

    private final Map<String, Set<ResolvedDataSource>> datasourcesMap;

    public ResolvedDataSources() {
        datasourcesMap = new HashMap<>();
    }

    public ResolvedDataSources(Map<String, Set<ResolvedDataSource>> datasourcesMap) {
        this.datasourcesMap = datasourcesMap;
    }

    public Set<ResolvedDataSource> findByWidgetUuid(String uuid) {
        // An unknown uuid yields a new empty set; additions to it are not stored in the map.
        return datasourcesMap.getOrDefault(uuid, new HashSet<>());
    }
}
