package com.galdalor.cxp.portal.service.composition.impl;

import com.galdalor.cxp.portal.service.composition.LinkManagementService;
import com.galdalor.portal.foundation.business.service.LinkBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.model.Link;

import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * Changes the portal's links.
 */
@Service
public class LinkManagementServiceImpl implements LinkManagementService {

    private final LinkBusinessService linkBusinessService;

    public LinkManagementServiceImpl(LinkBusinessService linkBusinessService) {
        this.linkBusinessService = linkBusinessService;
    }

    /**
     * Replaces the named link of the context item with the given one, keeping its uuid; a link that sat directly
     * under its own context item moves under this one.
     */
    @Override
    public Link update(String contextItemName, String linkName, Link link) throws FoundationException {
        if (Objects.equals(link.getContextItemName(), link.getParentItemName())) {
            link.setParentItemName(contextItemName);
        }
        link.setContextItemName(contextItemName);
        return linkBusinessService.updateItem(contextItemName, linkName, link);
    }
}
