/*
 * Reads one page by its uuid, optionally with its children, with the caller's Authentication
 * passed along.
 */
package com.galdalor.cxp.portal.service.rendering;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.Page;

import org.springframework.security.core.Authentication;

/**
 * Reads pages.
 */
public interface PageModelReadingService {

    Page getPageByUuid(String uuid, Boolean withChildren, Authentication authentication) throws ItemNotFoundException;
}
