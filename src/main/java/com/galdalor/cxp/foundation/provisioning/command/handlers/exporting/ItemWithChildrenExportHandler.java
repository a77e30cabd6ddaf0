/*
 * Exports an item together with its children as a zip archive holding one pretty-printed JSON
 * model. The constructor registers the handler with ExportItemCommandHandler under the
 * item-with-children type key. handleExport reads the item's raw model with the caller's
 * authentication and lets ItemChildrenVisitor collect manifest entries for its children. It wraps
 * both in ItemWithChildren and hands that to convertToZip, which writes model.json into a fresh
 * temporary directory, zips the directory and deletes it. The zipped bytes become the ExportBundle
 * returned for the command.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.commons.utils.ZipUtil;
import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.dao.ProvisioningDao;
import com.galdalor.cxp.foundation.provisioning.visitor.ItemChildrenVisitor;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ItemWithChildren;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.commons.configuration.FileSystemProperties;
import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class ItemWithChildrenExportHandler extends ExportItemHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(ItemWithChildrenExportHandler.class);
    private final ObjectMapper mapper;
    private final ItemRawModelReadingService rawModelReadingService;
    /**
     * Supplies the base temporary directory under which each export builds its unzipped bundle.
     */
    private final FileSystemProperties fileSystemProperties;

    /**
     * Registration runs inside the constructor, so the handler can be reached through the command
     * handler as soon as the bean is built; the DAO goes to the base class.
     */
    @Autowired
    public ItemWithChildrenExportHandler(final ExportItemCommandHandler handler,
                                         final ProvisioningDao provisioningDao,
                                         final ObjectMapper objectMapper,
                                         final ItemRawModelReadingService rawModelReadingService,
                                         final FileSystemProperties fileSystemProperties) {
        super(provisioningDao);
        this.mapper = objectMapper;
        this.rawModelReadingService = rawModelReadingService;
        this.fileSystemProperties = fileSystemProperties;

        handler.register(ProvisionItemTypes.ITEM_WITH_CHILDREN.getItemType(), this);
    }

    @Override
    public ExportBundle handleExport(final ExportItemCommand command) throws ItemNotFoundException {
        LOG.trace("creating export bundle for item with children");
        // The manifest item's id is used as the item name for the model lookup.
        final String itemName = command.getManifestItem().getItemId();

        // The authentication comes from the current security context, so the model is read with
        // the permissions of whoever issued the export.
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        final Item item = rawModelReadingService.readModelWithChildren(command.getSource(), itemName, authentication);
        // Starts empty and is filled as a side effect of handleChildren, so it has to be a mutable
        // list.
        final List<ManifestItem> children = new ArrayList<>();
        handleChildren(item, children);

        ItemWithChildren itemWithChildren = new ItemWithChildren(item, children);
        final byte[] binaries = convertToZip(itemWithChildren);

        return ExportBundle.from(command, binaries);
    }

    private byte[] convertToZip(final ItemWithChildren itemWithChildren) {
        // The random UUID suffix keeps concurrent exports of the same item from sharing a
        // directory; an item named home gets a folder such as home-<uuid> under the temp dir.
        final String directory = itemWithChildren.getItemName() + "-" + UUID.randomUUID();
        final File expandedBundleLocation = new File(fileSystemProperties.getTempDir(), directory);
        expandedBundleLocation.mkdirs();
        try {
            ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());
            writer.writeValue(new File(expandedBundleLocation, "model.json"), itemWithChildren);
            // The zip bytes are computed before the finally block runs, so the directory is
            // deleted only after its content has been read into memory.
            return ZipUtil.zipDirectoryContent(expandedBundleLocation);
        } catch (IOException e) {
            LOG.error("Error during creating zip archive with item with children model. Check provisioning logs", e);
            throw new FoundationRuntimeException("Problem creating export directory", e);
        } finally {
            LOG.debug("Deleting exportItem package temporary directory {} after serializing to bytes.", expandedBundleLocation.getName());
            // Runs on success and on failure; deleteQuietly does not throw, so cleanup cannot
            // replace the original exception or the returned bytes.
            FileUtils.deleteQuietly(expandedBundleLocation);
        }
    }

    private void handleChildren(final Item parent,
                                final List<ManifestItem> childList) {
        LOG.trace("Handle item children");
        // The visitor holds the caller's list and appends child entries to it while the item
        // accepts it; nothing is returned.
        final VisitorAdapter visitor = new ItemChildrenVisitor(childList);
        parent.accept(visitor);
    }

}
