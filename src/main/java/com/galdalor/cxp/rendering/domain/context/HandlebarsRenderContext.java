/*
 * Builds the Handlebars context for one widget from this render context: the model is the root,
 * and the widget's resolved datasources are merged in under one key. Global config, the widget's
 * message bundle and options, and the locale are attached as context data rather than model
 * values. Each per-widget lookup goes through id() against the shared global render context.
 */
package com.galdalor.cxp.rendering.domain.context;

import com.galdalor.portal.foundation.integration.resource.options.Option;
import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.JsonNodeValueResolver;
import com.github.jknack.handlebars.ValueResolver;
import com.github.jknack.handlebars.context.MapValueResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class HandlebarsRenderContext extends RenderContext {

    private static final String CXP_I18N_MSG_BUNDLES = "Intl";
    private static final String CXP_CONFIG = "cxpConfig";
    private static final String DATASOURCES_KEY = "datasources";
    private static final String CXP_LOCALE = "locale";

    public HandlebarsRenderContext(RenderContext renderContext) {
        super(renderContext);
    }

    @SuppressWarnings("unchecked")
    public Context build() {
        // Map and JsonNode resolvers let templates read both plain map models and JSON node
        // models, and combine places the datasource map beside the model's own fields.
        Context context = Context.newBuilder(getModel())
            .resolver(new ValueResolver[]{MapValueResolver.INSTANCE, JsonNodeValueResolver.INSTANCE})
            .combine(dataSourcesMap())
            .build();

        // Messages and options are grouped in one map, so templates reach them as @Intl.messages
        // and @Intl.options.
        Map<String, Object> intlMap = new HashMap<>();
        intlMap.put("messages", messageBundleMap());
        intlMap.put("options", optionsMap());
        // These are context data, not model values, so templates read them as @cxpConfig, @Intl
        // and @locale.
        context.data(CXP_CONFIG, getGlobalRenderContext().globals());
        context.data(CXP_I18N_MSG_BUNDLES, intlMap);
        // Null when "_locale" is not set; a value that is not a Locale fails the cast.
        context.data(CXP_LOCALE, getLocale());
        return context;
    }

    private Locale getLocale() {
        return (Locale) getGlobalRenderContext()
            .globals()
            .get("_locale");
    }

    private Map<String, String> messageBundleMap() {
        return getGlobalRenderContext().messageBundleForWidget(id()).toMap();
    }

    private Map<String, List<Option>> optionsMap() {
        return getGlobalRenderContext().optionsForWidget(id());
    }

    /**
     * The single "datasources" entry nests every datasource by name, so datasources "news" and
     * "events" become datasources.news and datasources.events in templates.
     */
    private Map<String, Object> dataSourcesMap() {
        Set<ResolvedDataSource> resolvedDataSources = getGlobalRenderContext().dataSourcesForWidget(id());
        Map<String, Object> dataSourcesMap = new HashMap<>();
        dataSourcesMap.put(DATASOURCES_KEY, toMap(resolvedDataSources));
        return dataSourcesMap;
    }

    /**
     * Collectors.toMap throws IllegalStateException for two datasources with the same name and
     * NullPointerException for a null result.
     */
    private Map<String, Object> toMap(Set<ResolvedDataSource> resolvedDataSources) {
        // Each datasource name becomes a key and its result becomes the value.
        return resolvedDataSources.stream()
            .collect(Collectors.toMap(ResolvedDataSource::name, ResolvedDataSource::result));
    }
}
