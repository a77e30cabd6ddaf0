/*
 * Contract for turning all groups, a single item, a link or a whole portal into a package zip
 * returned as bytes; each name-based export declares ItemNotFoundException.
 */
package com.galdalor.portal.foundation.business.process;

import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;

/**
 * Exports portal items as package zips.
 */
public interface ExportBusinessProcess {

    byte[] exportGroups();

    byte[] exportItem(String contextItemName, String itemName) throws ItemNotFoundException;

    byte[] exportLink(String contextItemName, String linkName) throws ItemNotFoundException;

    byte[] exportPortal(String portalName) throws ItemNotFoundException;
}
