/*
 * Binds the generic item service to Link, so its lookups and lists only see links and its creates
 * only accept them.
 */
package com.galdalor.portal.foundation.business.service.impl;

import com.galdalor.portal.foundation.business.service.LinkBusinessService;
import com.galdalor.portal.foundation.domain.model.Link;

/**
 * The portal's links in the {@link ItemStore}.
 */
public class LinkBusinessServiceImpl extends ItemBusinessServiceImpl<Link> implements LinkBusinessService {

    public LinkBusinessServiceImpl(ItemStore store) {
        super(store, Link.class);
    }
}
