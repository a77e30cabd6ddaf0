/*
 * Answers a create-package command for experience catalog items by building a manifest of the
 * portal's matching root catalog items. handle checks that the command carries filters, combines
 * them with the fixed ITEM_FILTERS, URL-decodes the portal name and asks the catalog business
 * process for matching items. The package fails if nothing matches or if any match is a master
 * page. Otherwise each item becomes a manifest entry. Catalog lookup and decoding exceptions are
 * turned into failed replies rather than thrown.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.foundation.business.process.PortalCatalogBusinessProcess;
import com.galdalor.portal.foundation.commons.exceptions.FoundationException;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.domain.model.FieldFilterDefinition;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.FilterDefinition;
import com.galdalor.portal.foundation.domain.model.ItemType;
import com.galdalor.portal.foundation.domain.model.Page;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ExperienceCatalogItemCommandHandler implements CreatePackageHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(ExperienceCatalogItemCommandHandler.class);

    private static final String EXPERIENCE_CATALOG_ITEM = "experienceCatalogItem";
    /**
     * Filters applied to every query before the caller's own: type matched against the widget,
     * content type and container names, state ASSIGNED, and no parent item name.
     */
    static final FieldFilterDefinition[] ITEM_FILTERS = {
        FieldFilterDefinition.like("type", ItemType.WIDGET.name(), ItemType.CONTENTTYPE.name(), ItemType.CONTAINER
            .name()),
        FieldFilterDefinition.eq("state", State.ASSIGNED),
        FieldFilterDefinition.nullValue("parentItemName") // only root items
    };

    private static final String MANIFEST_NAME = EXPERIENCE_CATALOG_ITEM;
    private static final String MANIFEST_ITEM_TYPE = EXPERIENCE_CATALOG_ITEM;

    private final PortalCatalogBusinessProcess catalogBusinessProcess;

    @Autowired
    public ExperienceCatalogItemCommandHandler(CreatePackageCommandHandler createPackageCommandHandler,
        PortalCatalogBusinessProcess catalogBusinessProcess) {
        this.catalogBusinessProcess = catalogBusinessProcess;
        // Registering in the constructor makes this handler reachable as soon as it is built; the
        // dispatcher routes by the "experienceCatalogItem" key.
        createPackageCommandHandler.register(EXPERIENCE_CATALOG_ITEM, this);
    }

    @Override
    public Reply handle(CreatePackageCommand command) {
        LOG.trace("Creating export package");
        try {
            // The caller must narrow the query, so a command without filters fails before any
            // catalog lookup is made.
            if (!command.hasFilters()) {
                return UpdatePackageReply.failed(command.getPackageUuid(), "field '%s' is either missing or empty",
                    "fieldFilters");
            }
            Filter filter = new Filter();
            // The fixed filters are added first and the command's definitions follow, so the
            // caller can only add conditions, never replace the fixed ones.
            filter.getFieldFilterDefinitions().addAll(Arrays.asList(ITEM_FILTERS));
            for (FilterDefinition filterDefinition : command.getFilters()) {
                filter.addFilterDefinition(filterDefinition);
            }
            // The portal name arrives URL-encoded, so for example "my%20portal" is decoded to "my
            // portal" before the lookup.
            String portalName = URLDecoder.decode(command.getPortalName(), "UTF-8");
            List<Item> catalogItems = catalogBusinessProcess.getPortalCatalogItems(portalName, filter, null);
            // The whole package fails on an empty result, and also if even one matched item is a
            // master page; no partial manifest is returned.
            if (catalogItems.isEmpty()) {
                return UpdatePackageReply.failed(command.getPackageUuid(), "no items have matched the input filter");
            } else if (catalogItems.stream()
                                  .anyMatch(this::isMasterPage)) {
                return UpdatePackageReply.failed(command.getPackageUuid(), "found an item of type master page");
            }
            // Every entry uses the item's name as its id and the fixed "experienceCatalogItem"
            // type, so one item named "banner" yields the entry ("banner",
            // "experienceCatalogItem").
            Manifest manifest = new Manifest(MANIFEST_NAME, new ArrayList<>());
            List<ManifestItem> manifestItems = manifest.getManifestItems();
            catalogItems.stream()
                        .map(item -> new ManifestItem(item.getName(), MANIFEST_ITEM_TYPE))
                        .forEach(manifestItems::add);
            return UpdatePackageReply.success(command.getPackageUuid(), manifest);
        } catch (UnsupportedEncodingException | FoundationException e) {
            // The exception message is passed as an argument to the "%s" template, as at the
            // missing-filters check, rather than being used as the template itself.
            return UpdatePackageReply.failed(command.getPackageUuid(), "%s", e.getMessage());
        }
    }

    /**
     * Only Page instances can be master pages; every other item type counts as not a master page.
     */
    private boolean isMasterPage(Item item) {
        return (item instanceof Page && ((Page) item).isMasterPage());
    }
}
