/*
 * Imports enterprise catalog items, and only when the command has no destination. handleItem
 * builds a filesystem import bundle from the item directory with the BBHOST placeholder and
 * imports it into the enterprise catalog. If rights.xml was present, it then gives each ItemRight
 * the bundled item's name and updates that item's rights. The unmarshalled model passed in is only
 * logged; the imported item comes from the bundle. Checked failures from bundle creation, import
 * and rights update become error messages, which the base handle throws as ImportPackageException.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.portal.foundation.business.process.CatalogItemImportBusinessProcess;
import com.galdalor.portal.foundation.business.process.helper.ImportExportHelper;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.integration.resource.exceptions.CatalogItemImportNotAllowedException;
import com.galdalor.portal.foundation.integration.resource.exceptions.InvalidImportBundleException;
import com.galdalor.portal.foundation.integration.resource.exceptions.ResourceWriteException;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundle;
import com.galdalor.portal.foundation.integration.resource.impl.FilesystemImportBundleFactory;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;
import com.galdalor.portal.foundation.security.Rights;

import java.io.File;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Unmarshaller;

/**
 * <p>when the command is of Catalog Item type then this handler is called
 * Tranforms contents of a model.xml to relevant import objects, and calls
 * the business services to import the object.
 * </p>
 * 
 *
 */
@SuppressWarnings("unused")
public class CatalogItemHandler extends AbstractItemImportCommandHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(CatalogItemHandler.class);
    /**
     * Passed to importBundleToEnterpriseCatalog as its second argument, so an empty array is
     * supplied there rather than null.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    private final FilesystemImportBundleFactory importBundleFactory;
    private final CatalogItemImportBusinessProcess catalogItemImportBusinessProcess;
    private final ItemBusinessService<Item> itemBusinessService;
    private final ImportExportHelper importExportHelper;
    
    public CatalogItemHandler(Unmarshaller unmarshaller,
            FilesystemImportBundleFactory importBundleFactory,
            CatalogItemImportBusinessProcess catalogItemImportBusinessProcess,
            ItemBusinessService<Item> itemBusinessService,
            ImportExportHelper importExportHelper) {
        super(unmarshaller);
        this.importBundleFactory = importBundleFactory;
        this.catalogItemImportBusinessProcess = catalogItemImportBusinessProcess;
        this.itemBusinessService = itemBusinessService;
        this.importExportHelper = importExportHelper;
        // Only the catalog item type is supported; the list from singletonList cannot be changed
        // later.
        this.supportedItemTypes = Collections.singletonList(ProvisionItemTypes.CATALOG_ITEM.getItemType());
        LOG.trace("Initialized");
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destinationPortal) {
        LOG.trace("handleItem({},{},'{}')", item, itemDirectory.getAbsolutePath(), destinationPortal);
        try {
            // Each catch maps one checked failure to its own message;
            // CatalogItemImportNotAllowedException is the one a non-empty destination raises
            // below. Any runtime exception passes through to the base handle unchanged.
            createAndProvisionBundle(itemDirectory, destinationPortal, itemRights);
        } catch (InvalidImportBundleException e) {
            LOG.warn("Invalid import bundle detected: {}. Check bundle", e.getMessage());
            return Optional.of("Invalid import: " + e.getMessage());
        } catch (ResourceWriteException e) {
            LOG.warn("Could not write import resources: {}. Problem writing resources", e.getMessage());
            return Optional.of("Problem writing resources" + e.getMessage());
        } catch (FoundationException e) {
            LOG.warn("Provisioning failed for {}. Check model", item, e);
            return Optional.of("Exception during import:" + e.getMessage());
        } catch (CatalogItemImportNotAllowedException e) {
            LOG.warn("Enterprise Catalog items are not allowed in Experience Catalog. Use [experienceCatalogItem] type in manifest for Experience Catalog items.");
            return Optional.of(e.getMessage());
        }
        return Optional.empty();
    }

    private void createAndProvisionBundle(File itemDirectory, String destinationPortal, Rights itemRights)
            throws InvalidImportBundleException, CatalogItemImportNotAllowedException, FoundationException,
            ResourceWriteException {
        LOG.trace("createAndProvisionBundle({},{})", itemDirectory, destinationPortal);
        // isEmpty is true only for null and "", so only those reach the import; a blank string
        // such as " " counts as a destination and is rejected.
        if (StringUtils.isEmpty(destinationPortal)) {
            FilesystemImportBundle bundle = importBundleFactory.createBundle(itemDirectory, BBHOST, true);
            // The item is taken from the bundle before the import so its name and type are at hand
            // for the rights update. Rights are updated only after the import returns without
            // throwing, so a failed import leaves rights untouched.
            Item bundledItem = bundle.getBundledItem().getItem();
            catalogItemImportBusinessProcess.importBundleToEnterpriseCatalog(bundle, EMPTY_ARRAY);
            updateRights(itemRights, bundledItem);
        } else {
            throw new CatalogItemImportNotAllowedException("Enterprise Catalog items are not allowed in Experience Catalog.");
        }
        
    }

    private void updateRights(Rights itemRights, Item bundledItem) throws FoundationException {
        // Null means rights.xml was absent, and then no rights call is made.
        if (itemRights != null) {
            Rights cleanedRights = cleanupRights(itemRights, bundledItem.getName());
            importExportHelper.updateRightsForItem(BBHOST, bundledItem.getName(),
                    bundledItem.getItemType().getItemTypeName(), cleanedRights, itemBusinessService);
        }
    }

    /**
     * Builds a new Rights from the mapped entries, kept in input order.
     */
    private Rights cleanupRights(Rights inputRights, String itemName) {
        return new Rights(inputRights
                .stream()
                .map((r) -> fixRight(r, itemName))
                .collect(Collectors.toList()));
    }

    /**
     * Only ItemRight entries are renamed, whatever name rights.xml gave them, so they carry the
     * bundled item's name when sent to updateRightsForItem. For example, an ItemRight named
     * "oldName" imported for item "newName" becomes "newName". The same object is renamed in
     * place, so the input Rights sees the change too; other Right types pass through as they are.
     */
    private Right fixRight(Right right, String itemName) {
        if (!(right instanceof ItemRight)) return right;
        ItemRight itemRight = (ItemRight)right;
        itemRight.setName(itemName);
        return itemRight;
    }
}
