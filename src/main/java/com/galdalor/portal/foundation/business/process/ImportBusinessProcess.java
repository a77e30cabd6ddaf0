package com.galdalor.portal.foundation.business.process;

import com.galdalor.portal.foundation.business.exceptions.ImportException;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.Groups;

/**
 * Imports whole experiences and groups.
 */
public interface ImportBusinessProcess {

    void importGroups(Groups groups) throws ImportException;

    /**
     * Imports a whole experience: its portal, items, rights and repositories.
     */
    void importBundle(ExportBundle bundle) throws ImportException;
}
