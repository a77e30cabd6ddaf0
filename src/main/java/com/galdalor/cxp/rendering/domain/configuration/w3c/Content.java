package com.galdalor.cxp.rendering.domain.configuration.w3c;

import java.nio.charset.Charset;

import org.springframework.http.MediaType;

/**
 * The content element identifies the "start file" for the widget. It identifies the main file to be called for the widget
 * and, thus, the type of files that the start file may reference at runtime.
 * The contents of the src attribute of this element, define the start file for the widget.
 * <br/><br/>
 * The content element has: A required src attribute: The src of the content element is a valid URI that identifies the
 * location of a resource that contains the content of the widget as well as the supported character encoding
 * (via the encoding attribute).
 * When no character encoding is specified, the user agent is allowed to choose accordingly (as specified in [HTMLWEBAPPS10]).
 * The default is an XHTML5 widget with a UTF-8 character encoding for the start file.
 * The type of resource being loaded may be specified in the optional type attribute.
 * An optional encoding attribute: Specifies the encoding for the content document.
 * Example:
 * <br/><br/>
 * <pre>{@code
 * <widget>
 *  <content src="default.html" type="text/html" charset="UTF-8"/>
 * </widget>
 * }</pre>
 */
public final class Content {
    private final Path src;
    /**
     * Not final because the two-argument constructor overwrites the text/html default set by
     * this(src).
     */
    private MediaType type;

    /**
     * Creates a text/html content.
     *
     * @param src Path to Content source files
     */
    public Content(final Path src) {
        this.src = src;
        this.type = MediaType.TEXT_HTML;
    }

    /**
     * A null type is stored as given and does not fall back to text/html.
     */
    public Content(final Path src, final MediaType type) {
        this(src);
        this.type = type;
    }

    public Path src() {
        return src;
    }

    public MediaType type() {
        return type;
    }

    /**
     * Always UTF-8, whatever the media type is.
     */
    public Charset encoding() {
        return Charset.forName("UTF-8");
    }
}
