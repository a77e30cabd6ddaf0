/*
 * Builds export packages in memory. Each public method loads its model from the ItemStore or from
 * the portal and group services, gathers rights through itemRights, and passes both to zip, which
 * marshals each one as a separate zip entry with the injected Marshaller. Rights are copied into
 * ItemRight objects that name their context and item. exportPortal gathers one bundle across a
 * whole portal, while item and link exports write a single item.
 */
package com.galdalor.portal.foundation.business.process.impl;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;

import com.galdalor.portal.foundation.business.process.ExportBusinessProcess;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.business.service.PortalBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Rights;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.stereotype.Service;

/**
 * Writes portal items as the package zips that the import handlers read: {@code model.xml} at the zip root, and
 * {@code rights.xml} with the item's rights as item rights when it has any.
 */
@Service
public class ExportBusinessProcessImpl implements ExportBusinessProcess {

    private static final Logger LOG = LoggerFactory.getLogger(ExportBusinessProcessImpl.class);
    private static final String MODEL_XML = "model.xml";
    private static final String RIGHTS_XML = "rights.xml";

    private final ItemStore store;
    private final PortalBusinessService portalBusinessService;
    private final GroupBusinessService groupBusinessService;
    /**
     * Must be able to marshal every model passed to zip: Groups, items, ExportBundle and Rights.
     */
    private final Marshaller marshaller;

    public ExportBusinessProcessImpl(ItemStore store, PortalBusinessService portalBusinessService,
                                     GroupBusinessService groupBusinessService, Marshaller jaxb2Unmarshaller) {
        this.store = store;
        this.portalBusinessService = portalBusinessService;
        this.groupBusinessService = groupBusinessService;
        this.marshaller = jaxb2Unmarshaller;
    }

    /**
     * @return the zip of all groups, empty when there are none
     */
    @Override
    public byte[] exportGroups() {
        Groups groups = new Groups();
        groups.setGroups(groupBusinessService.getGroups());
        // With no groups the result is a zero-length array, not a zip, so an empty result means
        // there are no groups; groups are never written with rights.xml.
        return groups.getGroups().isEmpty() ? new byte[0] : zip(groups, null);
    }

    /**
     * The item with its descendants.
     */
    @Override
    public byte[] exportItem(String contextItemName, String itemName) throws ItemNotFoundException {
        // Loaded with its children so the descendants go into the same model.xml; rights are read
        // only for this top item, not for its children.
        Item item = store.getWithChildren(contextItemName, itemName);
        return zip(item, rightsOf(item));
    }

    @Override
    public byte[] exportLink(String contextItemName, String linkName) throws ItemNotFoundException {
        // A plain get: a link is exported without children.
        Item link = store.get(contextItemName, linkName);
        // An item that exists under that name but is not a Link is reported the same way as a
        // missing one.
        if (!(link instanceof Link)) {
            throw new ItemNotFoundException(String.format("Link '%s' not found in '%s'", linkName, contextItemName));
        }
        return zip(link, rightsOf(link));
    }

    /**
     * The whole experience as one {@link ExportBundle}: the portal, its root items with their descendants, its
     * content repositories, and the rights on the portal and on each of its items.
     */
    @Override
    public byte[] exportPortal(String portalName) throws ItemNotFoundException {
        ExportBundle bundle = new ExportBundle();
        bundle.setPortal(portalBusinessService.getUntransformedPortal(portalName));
        // Rights on the portal itself are looked up with the server context as context and the
        // portal name as item name.
        bundle.getRights().addAll(itemRights(SERVER_CONTEXT, portalName));
        // Rights are collected for every item that findAll returns, before the checks below decide
        // whether the item is added.
        for (Item item : store.findAll(portalName)) {
            bundle.getRights().addAll(itemRights(portalName, item.getName()));
            // Content repositories go into their own list and are never added as item trees.
            if (item instanceof ContentRepository) {
                bundle.getContentRepositories().add((ContentRepository) item);
            } else if (item.getParentItemName() == null || portalName.equals(item.getParentItemName())) {
                // Reloaded with its children so the root carries its subtree; the item from
                // findAll is used only for its name.
                bundle.getItems().add(store.getWithChildren(portalName, item.getName()));
            }
        }
        LOG.debug("Exporting portal '{}' with {} root items", portalName, bundle.getItems().size());
        // No rights.xml is written here because the portal's rights travel inside the bundle.
        return zip(bundle, null);
    }

    /**
     * Returns null rather than an empty Rights, so zip leaves out rights.xml for an item without
     * rights.
     */
    private Rights rightsOf(Item item) throws ItemNotFoundException {
        Rights rights = itemRights(item.getContextItemName(), item.getName());
        return rights.isEmpty() ? null : rights;
    }

    /**
     * Each stored right becomes an ItemRight naming this context and item and keeping only its sid
     * and security profile; two stored rights on page1 in demo give two ItemRights for (demo,
     * page1).
     */
    private Rights itemRights(String contextItemName, String itemName) throws ItemNotFoundException {
        Rights rights = new Rights();
        store.getRights(contextItemName, itemName).forEach(right -> rights.add(
            new ItemRight(contextItemName, itemName, right.getSid(), right.getSecurityProfile())));
        return rights;
    }

    private byte[] zip(Object model, Rights rights) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes model.xml first, then rights.xml when rights are given; the whole archive is
        // buffered in memory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            write(zip, MODEL_XML, model);
            if (rights != null) {
                write(zip, RIGHTS_XML, rights);
            }
        } catch (IOException e) {
            // Wrapped in the unchecked FoundationRuntimeException so that the export methods
            // declare only ItemNotFoundException.
            throw new FoundationRuntimeException("Cannot write export package", e);
        }
        // Read only after try-with-resources has closed the zip, because closing writes the
        // archive's central directory.
        return bytes.toByteArray();
    }

    private void write(ZipOutputStream zip, String name, Object root) throws IOException {
        // Each putNextEntry is matched by closeEntry before the next entry starts.
        zip.putNextEntry(new ZipEntry(name));
        // StreamResult writes straight into the current entry; the marshaller must leave the
        // stream open, or later entries cannot be written.
        marshaller.marshal(root, new StreamResult(zip));
        zip.closeEntry();
    }
}
