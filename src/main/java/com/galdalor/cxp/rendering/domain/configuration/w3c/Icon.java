/*
 * Icon data whose final fields are fixed at null or zero; src is java.nio Path.
 */
package com.galdalor.cxp.rendering.domain.configuration.w3c;

public class Icon {
    private final java.nio.file.Path src = null;
    private final String lang = null;
    private final Integer height = 0;
    private final Integer width = 0;
}
