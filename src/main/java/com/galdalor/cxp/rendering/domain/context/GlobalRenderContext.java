/*
 * Holds one rendering's shared data as a registry keyed by Class. enrichWith stores an entry, and
 * each accessor fetches its entry by class, substituting a fresh empty instance when it is absent,
 * then looks up per-widget data by uuid. The root accessors read string values from the
 * GlobalVariables map; an unset root is logged as an error and returned as an empty string.
 */
package com.galdalor.cxp.rendering.domain.context;

import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.chrome.DefaultBlankChrome;
import com.galdalor.portal.foundation.integration.resource.options.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global context of a single rendering.
 * It contains resolved options and datasources, across all widgets.
 */
public final class GlobalRenderContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalRenderContext.class);

    private static final String CONTEXT_ROOT = "contextRoot";
    private static final String API_ROOT = "apiRoot";
    private static final String STATIC_RESOURCES_ROOT = "staticResourcesRoot";

    /**
     * One value per class; registering the same class again replaces the earlier value.
     */
    private final Map<Class<?>, Object> contextEnrichments = new HashMap<>();

    /**
     * Tying the value type to the key lets get cast safely; returns this so calls can be chained.
     */
    public <T> GlobalRenderContext enrichWith(Class<T> key, T value) {
        contextEnrichments.put(key, value);
        return this;
    }

    public Set<ResolvedDataSource> dataSourcesForWidget(final String uuidOfWidget) {
        return get(ResolvedDataSources.class, new ResolvedDataSources()).findByWidgetUuid(uuidOfWidget);
    }

    public ResolvedMessageBundle messageBundleForWidget(final String uuidOfWidget) {
        return get(ResolvedMessageBundles.class, new ResolvedMessageBundles()).findByWidgetUuid(uuidOfWidget);
    }

    public Map<String, List<Option>> optionsForWidget(final String uuidOfWidget) {
        return get(ResolvedOptions.class, new ResolvedOptions()).findByWidgetUuid(uuidOfWidget);
    }

    public Map<Object, Object> globals() {
        return get(GlobalVariables.class, new GlobalVariables()).toMap();
    }

    public Chrome globalChrome() {
        // Lookup is by exact key, so a chrome registered under a subclass such as
        // TemplatedChrome.class is not found here and the blank default is returned.
        return get(Chrome.class, new DefaultBlankChrome());
    }

    private <T> T get(Class<T> key, T defaultValue) {
        // The default is built on every call, even when the key is present.
        return key.cast(contextEnrichments.getOrDefault(key, defaultValue));
    }

    public String contextRoot() {
        return getSpecificRoot(CONTEXT_ROOT);
    }

    public String apiRoot() {
        return getSpecificRoot(API_ROOT);
    }

    public String getStaticResourcesRoot() {
        String root = getSpecificRoot(STATIC_RESOURCES_ROOT);
        // Example: "/static" becomes "/static/"; an unset root comes back as "" and becomes "/".
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        return root;
    }

    private String getSpecificRoot(String rootKey) {
        // A non-String value under this key throws ClassCastException.
        String rootValue = (String) globals().get(rootKey);
        if (rootValue == null) {
            LOGGER.error("'{}' Global Render Context variable is not set. "
                + "Global Render Context variables must be set", rootKey);
            // Returns an empty string rather than null so that callers can concatenate without a
            // null check.
            return "";
        }
        return rootValue;
    }
}
