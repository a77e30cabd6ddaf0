package com.galdalor.cxp.provisioning.service.parser;

/**
 * Parses an item URI.
 */
public interface ItemUriParser<T> {
    /**
     * Parses an item URI.
     *
     * @param itemUri
     *            The URI to parse
     * @return the parsed result
     */
    T parse(String itemUri);
}
