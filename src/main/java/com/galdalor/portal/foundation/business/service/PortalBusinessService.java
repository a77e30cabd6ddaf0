/*
 * Contract for reading, creating and updating portals, replacing their rights and writing
 * experience configuration properties onto them.
 */
package com.galdalor.portal.foundation.business.service;

import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ExperienceConfiguration;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.security.Right;

import java.util.List;

/**
 * The portals of the server.
 */
public interface PortalBusinessService {

    /**
     * Fails with ItemNotFoundException when no portal has the name.
     */
    Portal getUntransformedPortal(String portalName) throws ItemNotFoundException;

    Portal createPortal(Portal portal) throws FoundationException;

    /**
     * portalName picks the stored portal to update; the given portal is what gets stored.
     */
    Portal updatePortal(String portalName, Portal portal) throws FoundationException;

    /**
     * Replaces the portal's rights as a whole rather than adding to them.
     */
    void updateRightsForPortal(String portalName, List<Right> rights) throws FoundationException;

    /**
     * Stores each experience's configuration properties on its portal.
     */
    void updateConfigurationForPortals(List<ExperienceConfiguration> configurations) throws ItemNotFoundException;
}
