/*
 * Holds SLF4J message templates for warning-level logs. Each {} is filled in order by the logger
 * arguments, and the final class cannot be instantiated.
 */
package com.galdalor.cxp.foundation.provisioning.logging;

/**
 * Warning log events.
 */
public final class WarnLogEvents {

    public static final String SECURITY_CONTEXT_FAILED = "Failed to setup security context. Check auth header";

    public static final String INVALID_IMPORT_BUNDLE = "Invalid import bundle detected: {}. Check bundle";

    public static final String WRITING_RESOURCES_FAILED = "Could not write import resources: {}."
            + " Problem writing resources";

    public static final String PROVISIONING_FAILED = "Provisioning failed for {}. Check model";

    /**
     * Has no placeholders, so it is logged exactly as written.
     */
    public static final String ITEM_IMPORT_NOT_ALLOWED = "Enterprise Catalog items are not allowed in Experience Catalog."
            + " Use [experienceCatalogItem] type in manifest for Experience Catalog items.";

    private WarnLogEvents() {
        // private constructor to prevent instantiation
    }
}
