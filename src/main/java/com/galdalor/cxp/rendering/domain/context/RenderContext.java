/*
 * Pairs a string id with a model map and its shared GlobalRenderContext. The model is reached
 * through a function or a package-private getter.
 */
package com.galdalor.cxp.rendering.domain.context;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Context of a single rendering: an id, a model and the global render context it belongs to.
 */
public class RenderContext {

    private final String id;
    private final Map<String, Object> model;
    private final GlobalRenderContext globalRenderContext;

    public RenderContext(Map<String, Object> model, GlobalRenderContext globalRenderContext) {
        // A random UUID gives each context built this way its own id.
        this.id = UUID.randomUUID().toString();
        this.model = model;
        this.globalRenderContext = globalRenderContext;
    }

    public RenderContext(String id, Map<String, Object> model, GlobalRenderContext globalRenderContext) {
        this.id = id;
        this.model = model;
        this.globalRenderContext = globalRenderContext;
    }

    /**
     * Shares the same model map and global context instead of copying them.
     */
    RenderContext(RenderContext other) {
        this.id = other.id;
        this.model = other.model;
        this.globalRenderContext = other.globalRenderContext;
    }

    public GlobalRenderContext getGlobalRenderContext() {
        return globalRenderContext;
    }

    Map<String, Object> getModel() {
        return model;
    }

    public <T> T model(Function<Map<String, Object>, T> modelConsumer) {
        // The function receives the live map, so any changes it makes affect this context.
        return modelConsumer.apply(model);
    }

    public String id() {
        return id;
    }
}
