/*
 * Holds SLF4J message patterns for the rendering code, where each {} is filled from a logger
 * argument; the private constructor prevents instantiation.
 */
package com.galdalor.cxp.old.rendering.logging;

public final class LogEvents {
    private LogEvents() {
    }

    /**
     * Advice suffixes that are appended, during class initialization, to the public messages built
     * from them below.
     */
    private static final String CHECK_DATA = "Check that the widget has the specified property";

    private static final String CHECK_MODEL = "Check Model";


    /**
     * Its single placeholder receives the raw content-reference property value that had no
     * matching document.
     */
    public static final String FAILED_TO_RETRIEVE_CONTENT_ITEM = "Unable to retrieve content item form Content Services by UUID: {}. Check Content Services";

    /**
     * When logged, the path fills the placeholder, and a trailing exception argument is printed by
     * SLF4J as a stack trace.
     */
    public static final String PATH_TRAVERSAL_ATTEMPT = "Attempt to retrieve file using path traversal attack.: {}. Check Log";

    /**
     * This pattern has two placeholders; the next one has one.
     */
    public static final String RESPONSE_WRAPPER_HTTP_ERROR_MESSAGE = "HTTP Error {} with status {}. " + CHECK_DATA;
    public static final String RESPONSE_WRAPPER_HTTP_ERROR = "HTTP Error {}. " + CHECK_DATA;
    public static final String OUTPUT_STREAM_AFTER_WRITER = "getOutputStream was called after getWriter was called. " + CHECK_MODEL;
    public static final String WRITER_AFTER_OUTPUT_STREAM = "getWriter was called after getOutputStream was called. " + CHECK_MODEL;
}
