package com.galdalor.cxp.rendering.domain.configuration.w3c;

/**
 * The author element represents who wrote and maintains the widget content. One must provide at least the element text,
 * and one must provide a URI in the href tag for the creator.
 */
public final class Author {

    /**
     * All fields are fixed at declaration, so every instance is identical.
     */
    private final String href = null;
    private final String email = "";
    private final String value = "";
    private final String lang = null;
}
