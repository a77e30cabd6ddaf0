/*
 * Builds the manifest for exporting an experience as a template, on top of
 * AbstractExperienceBundleCommandHandler. It registers under "experienceBundleTemplate" and lists
 * only the bundle and its content, tagged with the template item types; no groups or shared
 * content are included. The portal name can come from a "uri" property, which the injected parser
 * turns into a name; otherwise the command's portal name is used.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.service.parser.ItemUriParser;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.model.ContentRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExportExperienceBundleTemplateCommandHandler extends AbstractExperienceBundleCommandHandler {

    private static final String EXPERIENCE_BUNDLE_TEMPLATE_ITEM = "experienceBundleTemplate";
    private static final String CONTENT_REPOSITORY_TEMPLATE_ITEM = "repositoryTemplate";
    private static final String URI_OPTION = "uri";
    /**
     * Converts the "uri" command property into the portal name used for the export.
     */
    private final ItemUriParser<String> parser;

    public ExportExperienceBundleTemplateCommandHandler(
        ItemUriParser<String> parser,
        CreatePackageCommandHandler commandHandler,
        ItemRawModelReadingService itemModelService,
        ItemBusinessService<ContentRepository> contentRepoService,
        boolean contentEnabled) {

        super(contentRepoService, itemModelService, contentEnabled);
        this.parser = parser;
        commandHandler.register(EXPERIENCE_BUNDLE_TEMPLATE_ITEM, this);
    }

    @Override
    Manifest generateManifest(CreatePackageCommand command, String portalName) throws ItemNotFoundException {
        List<ManifestItem> manifestItems = new ArrayList<>();
        // The bundle entry comes before the content entry, and both use template types in place of
        // the plain bundle and repository types.
        addExperienceBundle(portalName, manifestItems, EXPERIENCE_BUNDLE_TEMPLATE_ITEM);
        addExperienceContent(portalName, manifestItems, CONTENT_REPOSITORY_TEMPLATE_ITEM);
        return new Manifest(EXPERIENCE_BUNDLE_TEMPLATE_ITEM, manifestItems);
    }

    @Override
    String resolvePortalName(CreatePackageCommand createPackageCommand) {
        Map<String, String> properties = createPackageCommand.getProperties();
        // A null property map, or one without "uri", falls back to the command's portal name. When
        // the key is present its value is always parsed, even if it is empty.
        if (properties != null && properties.containsKey(URI_OPTION)) {
            return parser.parse(properties.get(URI_OPTION));
        } else {
            return createPackageCommand.getPortalName();
        }
    }
}
