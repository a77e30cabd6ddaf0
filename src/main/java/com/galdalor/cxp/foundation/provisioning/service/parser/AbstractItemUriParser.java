/*
 * Checks that an item URI uses the portal scheme, then passes its parsed components to the
 * subclass's extract method for the type-specific value.
 */
package com.galdalor.cxp.foundation.provisioning.service.parser;

import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Template base class for parsing items URIs.
 *
 */
public abstract class AbstractItemUriParser<T> implements ItemUriParser<T> {

    private static final String SCHEME = "portal";

    @Override
    public T parse(String uri) {

        UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri).build();

        // The comparison is case-sensitive, and a URI without a scheme yields a null scheme, so it
        // fails here too.
        if (!SCHEME.equals(uriComponents.getScheme())) {
            throw new IllegalArgumentException(String.format("Invalid uri scheme. Supported scheme is: '%s'", SCHEME));
        }

        return extract(uriComponents);
    }

    public abstract T extract(UriComponents uriComponents);
}
