/*
 * Builds a GlobalRenderContext from four untyped objects. Each object becomes one enrichment, and
 * any argument that is not a Map, including null, is replaced by an empty instance. All four
 * enrichment keys are therefore always registered.
 */
package com.galdalor.cxp.rendering.domain.context;

import com.galdalor.portal.foundation.integration.resource.options.Option;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter to convert raw objects to GlobalRenderContext
 * by adding GlobalVariables, ResolvedDataSources, ResolvedMessageBundles and ResolvedOptions enrichments to it.
 */
public final class GlobalRenderContextAdapter {

    /**
     * Arguments are independent; a bad one only empties its own enrichment.
     */
    @SuppressWarnings("unchecked")
    public static GlobalRenderContext convert(Object config, Object datasources, Object messageBundles, Object options) {
        return new GlobalRenderContext()
            .enrichWith(GlobalVariables.class, createGlobalVariables(config))
            .enrichWith(ResolvedDataSources.class, createDataSources(datasources))
            .enrichWith(ResolvedMessageBundles.class, createResolvedMessageBundles(messageBundles))
            .enrichWith(ResolvedOptions.class, createResolvedOptions(options));
    }

    @SuppressWarnings("unchecked")
    private static GlobalVariables createGlobalVariables(Object config) {
        // instanceof is false for null, so null input takes the empty branch.
        if (!(config instanceof Map)) {
            return new GlobalVariables();
        }

        // The cast checks neither keys nor values, so wrong element types fail later when they are
        // read. The caller's map is stored as is, so withVar writes into it.
        return new GlobalVariables((Map<Object, Object>) config);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedDataSources createDataSources(Object datasources) {
        if (!(datasources instanceof Map)) {
            return new ResolvedDataSources();
        }
        return new ResolvedDataSources((Map<String, Set<ResolvedDataSource>>) datasources);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedMessageBundles createResolvedMessageBundles(Object messageBundles) {
        if (!(messageBundles instanceof Map)) {
            return new ResolvedMessageBundles();
        }
        return new ResolvedMessageBundles((Map<String, ResolvedMessageBundle>) messageBundles);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedOptions createResolvedOptions(Object options) {
        if (!(options instanceof Map)) {
            return new ResolvedOptions();
        }
        return new ResolvedOptions((Map<String, Map<String, List<Option>>>) options);
    }
}
