package com.galdalor.portal.foundation.business.service;

import com.galdalor.portal.foundation.domain.model.Link;

/**
 * The portal's links.
 */
public interface LinkBusinessService extends ItemBusinessService<Link> {
}
