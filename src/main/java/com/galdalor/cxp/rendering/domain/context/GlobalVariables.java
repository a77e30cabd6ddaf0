package com.galdalor.cxp.rendering.domain.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Available global variables
 * _locale : Locale object
 * contextRoot : Application root url
 * apiRoot : API root url
 * staticResourcesRoot : Static resources root url
 * Global variables but not limited to previous entries
 */
public final class GlobalVariables {

    private final Map<Object, Object> globalVars;

    public GlobalVariables() {
        globalVars = new HashMap<>();
    }

    /**
     * The given map is kept, not copied, so withVar and withVars write into the caller's map, and
     * an unmodifiable map makes them throw.
     */
    public GlobalVariables(Map<Object, Object> variables) {
        globalVars = variables;
    }

    public GlobalVariables withVar(String name, String value) {
        globalVars.put(name, value);
        return this;
    }

    public GlobalVariables withVars(Map<Object, Object> variables) {
        globalVars.putAll(variables);
        return this;
    }

    public Map<Object, Object> toMap() {
        return globalVars;
    }
}
