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
        if (!(config instanceof Map)) {
            return new GlobalVariables();
        }

        // The cast is unchecked, so entries of other types pass here and only fail with
        // ClassCastException when read. The map is kept, not copied.
        Map<Object, Object> configMap = (Map<Object, Object>) config;
        return new GlobalVariables(configMap);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedDataSources createDataSources(Object datasources) {
        if (!(datasources instanceof Map)) {
            return new ResolvedDataSources();
        }
        Map<String, Set<ResolvedDataSource>> datasourcesMap =
            (Map<String, Set<ResolvedDataSource>>) datasources;
        return new ResolvedDataSources(datasourcesMap);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedMessageBundles createResolvedMessageBundles(Object messageBundles) {
        if (!(messageBundles instanceof Map)) {
            return new ResolvedMessageBundles();
        }
        Map<String, ResolvedMessageBundle> messageBundleMap =
            (Map<String, ResolvedMessageBundle>) messageBundles;
        return new ResolvedMessageBundles(messageBundleMap);
    }

    @SuppressWarnings("unchecked")
    private static ResolvedOptions createResolvedOptions(Object options) {
        if (!(options instanceof Map)) {
            return new ResolvedOptions();
        }
        // Outer keys are widget uuids, as matched by findByWidgetUuid.
        Map<String, Map<String, List<Option>>> optionsMap = (Map<String, Map<String, List<Option>>>) options;
        return new ResolvedOptions(optionsMap);
    }
}
