/*
 * Contract for creating the portal's user groups and listing them.
 */
package com.galdalor.portal.foundation.business.service;

import com.galdalor.portal.foundation.commons.exceptions.FoundationDataException;
import com.galdalor.portal.foundation.commons.exceptions.ItemAlreadyExistsException;
import com.galdalor.portal.foundation.domain.model.Group;

import java.util.List;

/**
 * The portal's user groups.
 */
public interface GroupBusinessService {

    /**
     * Rejects a group whose name already exists with ItemAlreadyExistsException, which
     * importGroups treats as nothing to do. FoundationDataException reports invalid group data.
     */
    Group createGroup(Group group) throws ItemAlreadyExistsException, FoundationDataException;

    List<Group> getGroups();
}
