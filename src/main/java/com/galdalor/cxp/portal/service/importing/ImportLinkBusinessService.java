/*
 * Contract for importing a single link and returning the link as stored.
 */
package com.galdalor.cxp.portal.service.importing;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.model.Link;

/**
 * Imports links.
 */
public interface ImportLinkBusinessService {

    Link importLink(Link link) throws FoundationException;
}
