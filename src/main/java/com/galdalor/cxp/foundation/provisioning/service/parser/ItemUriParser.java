package com.galdalor.cxp.foundation.provisioning.service.parser;

/**
 * This interface is used to parse the item URIs and provide the required information to the provisioning service.
 *
 */
public interface ItemUriParser<T> {

    /**
     * The given <code>uri</code> is parsed and returned in a simpler format.
     */
    T parse(String uri);
}
