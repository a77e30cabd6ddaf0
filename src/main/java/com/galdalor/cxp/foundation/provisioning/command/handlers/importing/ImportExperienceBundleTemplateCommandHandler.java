/*
 * Turns an experience bundle template into a new experience. handleItem validates the item and
 * destination, resolves and sanitizes the portal name, and refuses names already in use. It then
 * rewrites the bundle in place for that name and delegates the actual import to the experience
 * bundle handler, passing the sanitized name as destination. Each validation failure is returned
 * as a formatted message and stops before the bundle is changed.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.service.parser.ItemUriParser;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.portal.foundation.business.process.helper.ImportExportHelper;
import com.galdalor.portal.foundation.business.utils.PortalNameSanitizer;
import com.galdalor.portal.foundation.business.utils.UriValidator;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.security.Rights;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.oxm.Unmarshaller;

/**
 * Class for handling ProvisionItemCommands providing {@link ExportBundle} as an item, and with {@link
 * com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes#EXPERIENCE_BUNDLE_TEMPLATE} as target/item type.
 *
 * The handler sets the context item name of the {@link ExportBundle}, as well as subsets of the loaded
 * bundle/items, to the requested portal name/context item name before provisioning the bundle into the system for real.
 * The portal name must be provided as command destination, either named explicitly or as an uri.
 * In addition, the resolved portal name must not already be taken in the system.
 */
public class ImportExperienceBundleTemplateCommandHandler extends AbstractItemImportCommandHandler {

    /**
     * Format strings filled in with String.format; each one produces a failure message that
     * handleItem returns.
     */
    private static final String WRONG_ITEM_TYPE = "Wrong item type in command, actual type is %s";
    private static final String DESTINATION_IS_MANDATORY = "Destination is mandatory when provisioning %s";
    private static final String EXPERIENCE_ALREADY_EXISTS = "Experience with the name '%s' already exists.";

    /**
     * Performs the real import once the bundle has been rewritten; this handler never imports
     * anything by itself.
     */
    private final ImportExperienceBundleCommandHandler commandHandler;
    private final ImportExportHelper importExportHelper;
    private final ItemRawModelReadingService itemModelService;
    private final ItemUriParser<String> uriParser;

    public ImportExperienceBundleTemplateCommandHandler(Unmarshaller unmarshaller, ImportExperienceBundleCommandHandler commandHandler,
        ImportExportHelper importExportHelper, ItemRawModelReadingService itemModelService, ItemUriParser<String> uriParser) {

        super(unmarshaller);
        this.itemModelService = itemModelService;
        this.commandHandler = commandHandler;
        this.importExportHelper = importExportHelper;
        this.uriParser = uriParser;
        this.supportedItemTypes = ImmutableList.of(ProvisionItemTypes.EXPERIENCE_BUNDLE_TEMPLATE.getItemType());
    }

    @Override
    public Optional<String> handleItem(Object item, Rights itemRights, File itemDirectory, String destination) {

        if (!(item instanceof ExportBundle)) {
            return Optional.of(String.format(WRONG_ITEM_TYPE, item.getClass().getSimpleName()));
        }

        if (StringUtils.isBlank(destination)) {
            return Optional.of(String.format(DESTINATION_IS_MANDATORY, ProvisionItemTypes.EXPERIENCE_BUNDLE_TEMPLATE.getItemType()));
        }

        // A URI destination is parsed into a portal name; any other destination is used as the
        // name unchanged.
        String portalName = resolvePortalName(destination);
        String sanitizedName = PortalNameSanitizer.apply(portalName);
        // The check runs after sanitizing, so the name tested for existence is the same name later
        // written into the bundle and passed on.
        boolean portalExists = itemModelService.exists("[BBHOST]", sanitizedName);
        if (portalExists) {
            return Optional.of(String.format(EXPERIENCE_ALREADY_EXISTS, sanitizedName));
        }

        ExportBundle bundle = (ExportBundle) item;
        // Mutates the unmarshalled bundle; item and bundle are the same object, so the delegate
        // receives the rewritten bundle.
        overrideExportBundle(bundle, sanitizedName);

        // The delegate's optional message is returned as is, so its success or failure becomes
        // this handler's result.
        return commandHandler.handleItem(item, itemRights, itemDirectory, sanitizedName);
    }

    private void overrideExportBundle(ExportBundle bundle, String contextItemName) {

        importExportHelper.overrideContextItemName(bundle, contextItemName);

        // The portal names replaced here feed the rights override on the next line, so this call
        // must come first.
        List<String> overriddenPortalNames = importExportHelper.overridePortalItemNames(bundle, contextItemName);
        importExportHelper.overrideContextItemNameForRights(bundle, contextItemName, overriddenPortalNames);
        importExportHelper.regenerateSpecialPages(bundle, contextItemName);
        importExportHelper.cleanUpFriendlyUrls(bundle);

        importExportHelper.mapIdentities(bundle);
        importExportHelper.overrideRepositoryIds(bundle, contextItemName);
    }

    /**
     * The parser is only invoked when UriValidator accepts the destination as a URI.
     */
    private String resolvePortalName(String destination) {
        return UriValidator.isUri(destination) ? this.uriParser.parse(destination) : destination;
    }
}
