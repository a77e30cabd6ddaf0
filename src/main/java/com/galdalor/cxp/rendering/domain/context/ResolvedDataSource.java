/*
 * Immutable pair of a datasource name and its result object, which may be of any type.
 */
package com.galdalor.cxp.rendering.domain.context;

/**
 * Representation of a single resolved datasource
 */
public final class ResolvedDataSource {

    private final String name;
    private final Object result;

    public ResolvedDataSource(String name, Object result) {
        this.name = name;
        this.result = result;
    }

    public String name() {
        return name;
    }

    public Object result() {
        return result;
    }
}
