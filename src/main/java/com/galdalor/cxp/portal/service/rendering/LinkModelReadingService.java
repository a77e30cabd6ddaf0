/*
 * Reads one link by the name of its context item and its own name, with the caller's
 * Authentication passed along.
 */
package com.galdalor.cxp.portal.service.rendering;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.Link;

import org.springframework.security.core.Authentication;

/**
 * Reads links.
 */
public interface LinkModelReadingService {

    Link getLinkByContextNameAndItemName(String contextItemName, String linkName, Authentication authentication)
        throws ItemNotFoundException;
}
