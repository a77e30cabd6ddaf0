/*
 * Keeps user groups in memory, keyed by name in insertion order. Both methods synchronize on the
 * service, so a name check and the insert that follows cannot interleave with another thread's.
 */
package com.galdalor.portal.foundation.business.service.impl;

import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationDataException;
import com.galdalor.portal.foundation.commons.exceptions.ItemAlreadyExistsException;
import com.galdalor.portal.foundation.domain.model.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The portal's user groups, in memory.
 */
@Service
public class GroupBusinessServiceImpl implements GroupBusinessService {

    /**
     * Insertion order is the order getGroups returns; the key is the group's name at creation.
     */
    private final Map<String, Group> groups = new LinkedHashMap<>();

    @Override
    @Transactional
    public synchronized Group createGroup(Group group) throws ItemAlreadyExistsException, FoundationDataException {
        // Blank covers null, empty and whitespace only, e.g. "  " is rejected.
        if (StringUtils.isBlank(group.getName())) {
            throw new FoundationDataException("A group needs a name");
        }
        // Names compare exactly, so "Admins" and "admins" are two groups.
        if (groups.containsKey(group.getName())) {
            throw new ItemAlreadyExistsException("Group " + group.getName() + " already exists");
        }
        groups.put(group.getName(), group);
        return group;
    }

    @Override
    public synchronized List<Group> getGroups() {
        // The list is a new one, so callers can change it freely, but it holds the stored Group
        // objects themselves.
        return new ArrayList<>(groups.values());
    }
}
