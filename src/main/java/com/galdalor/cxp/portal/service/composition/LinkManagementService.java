/*
 * Replaces a link stored under a context item, found by that item's name and the link's name.
 */
package com.galdalor.cxp.portal.service.composition;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.model.Link;

/**
 * Changes links.
 */
public interface LinkManagementService {

    Link update(String contextItemName, String linkName, Link link) throws FoundationException;
}
