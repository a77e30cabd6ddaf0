/*
 * Builds an export manifest for a portal and wraps it in a package reply. handle gets the portal
 * name from the subclass, checks that the portal exists, then asks the subclass for the manifest,
 * in that order. The manifest is built only for a portal that was found. An ItemNotFoundException
 * from the existence check or from manifest building becomes a failed reply for the command's
 * package uuid. The package-private helpers each append entries to a list the caller passes in.
 * Two of them query content repositories and depend on the contentEnabled flag set at
 * construction.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.buildingblocks.logging.api.Logger;
import com.galdalor.buildingblocks.logging.api.LoggerFactory;
import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.portal.service.rendering.ItemRawModelReadingService;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.PackageCreationOptions;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.foundation.business.service.ItemBusinessService;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.FieldFilterDefinition;
import com.galdalor.portal.foundation.domain.model.Filter;
import com.galdalor.portal.foundation.domain.model.FilterDefinition;
import com.galdalor.portal.foundation.domain.model.Sorter;

import java.util.List;
import java.util.Optional;

/**
 * Subclasses choose the portal name and build the manifest. This class checks first that the
 * portal exists and turns ItemNotFoundException into a failed reply.
 */
public abstract class AbstractExperienceBundleCommandHandler implements CreatePackageHandlerBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractExperienceBundleCommandHandler.class);
    private static final String PORTAL_DOES_NOT_EXIST = "Portal with name `%s` was not found";
    /**
     * Joined to each experience repository id with "-" in addExperienceContent. Shared
     * repositories get no prefix.
     */
    private static final String EXPERIENCE_REPOSITORY_PREFIX = "experienceRepository";
    private final ItemBusinessService<ContentRepository> contentRepoService;
    private final ItemRawModelReadingService itemModelService;
    /**
     * Makes the two content helpers differ. When it is false, addSharedContent throws if shared
     * content is requested, while addExperienceContent just adds nothing.
     */
    private final boolean contentEnabled;

    public AbstractExperienceBundleCommandHandler(
            ItemBusinessService<ContentRepository> contentRepoService,
            ItemRawModelReadingService itemModelService,
            boolean contentEnabled) {
        // The collaborators are stored as given, with no null checks.
        this.contentRepoService = contentRepoService;
        this.itemModelService = itemModelService;
        this.contentEnabled = contentEnabled;
    }


    @Override
    public Reply handle(CreatePackageCommand command) {
        LOGGER.trace("Creating manifest for Experience Bundle");
        try {

            // Runs before any lookup. Only ItemNotFoundException is caught here, so any other
            // exception from the subclass leaves handle uncaught.
            String portalName = resolvePortalName(command);
            // Portals are looked up under the "[BBHOST]" context. A missing portal becomes a
            // failed reply through the catch below.
            boolean portalExists = itemModelService.exists("[BBHOST]", portalName);
            if (!portalExists) {
                throw new ItemNotFoundException(String.format(PORTAL_DOES_NOT_EXIST, portalName));
            }

            // May throw ItemNotFoundException from helpers such as addSharedContent. Its message
            // then becomes the failure text.
            Manifest manifest = generateManifest(command, portalName);

            return UpdatePackageReply.success(command.getPackageUuid(), manifest);

        } catch (ItemNotFoundException e) {
            // The message is passed as an argument to "%s" rather than as the format itself, so a
            // "%" inside it is not read as a format directive.
            return UpdatePackageReply.failed(command.getPackageUuid(), "%s", e.getMessage());
        }
    }

    /**
     * Called only after the portal has been found under "[BBHOST]", and with the same resolved
     * name.
     */
    abstract Manifest generateManifest(CreatePackageCommand command, String portalName) throws ItemNotFoundException;

    abstract String resolvePortalName(CreatePackageCommand command);

    /**
     * Groups are added only when the option is present and true, so an absent option means no
     * groups. Both the item id and the type are "groups".
     */
    void addGroups(CreatePackageCommand command, List<ManifestItem> manifestItems) {
        Optional<Boolean> includeGroups = command.booleanOption(PackageCreationOptions.INCLUDE_GROUPS.getOptionKey());
        // An absent option and an explicit false give the same result.
        if (includeGroups.isPresent() && includeGroups.get()) {
            LOGGER.debug("Manifest will include user groups");
            manifestItems.add(new ManifestItem(ProvisionItemTypes.GROUPS_TYPE.getItemType(),
                    ProvisionItemTypes.GROUPS_TYPE.getItemType()));
        }
    }

    /**
     * Shared content is skipped unless requested. When it is requested, a disabled content feature
     * or a missing deployed repository fails the whole manifest.
     */
    void addSharedContent(CreatePackageCommand command, List<ManifestItem> manifestItems, String itemType)
            throws ItemNotFoundException {
        Optional<Boolean> includeSharedContent =
                command.booleanOption(PackageCreationOptions.INCLUDE_SHARED_CONTENT.getOptionKey());
        if (includeSharedContent.isPresent() && includeSharedContent.get()) {

            if (!contentEnabled) {
                throw new ItemNotFoundException("Shared repository does not exist when content management is disabled");
            }

            LOGGER.debug("Manifest will include shared content repository");
            // The sorter is left empty, and the filter's only condition is the DEPLOYED state.
            Sorter sorter = new Sorter();
            Filter filter = new Filter();
            filter.addFilterDefinition(
                    new FieldFilterDefinition("state", FilterDefinition.ComparisonParameter.EQUALS, State.DEPLOYED));
            // Only DEPLOYED repositories under "[BBHOST]" are considered, and only the first one
            // returned is used.
            List<ContentRepository> sharedRepositories = contentRepoService.getItems("[BBHOST]", sorter, filter, 1);
            // Fails the whole manifest rather than leaving the entry out. handle turns this into a
            // failed reply.
            if (sharedRepositories.isEmpty()) {
                throw new ItemNotFoundException("Shared repository not found");
            }
            ContentRepository sharedRepository = sharedRepositories.get(0);
            // The repository id is used as is, with no experienceRepository prefix.
            manifestItems.add(new ManifestItem(sharedRepository.getRepositoryId(), itemType));
        }
    }

    /**
     * Does no existence check of its own. It relies on handle having confirmed the portal, and
     * uses the portal name itself as the item id.
     */
    void addExperienceBundle(String portalName, List<ManifestItem> manifestItems, String itemType) {
        manifestItems.add(new ManifestItem(portalName, itemType));
    }

    /**
     * Adds nothing when content is disabled, without failing. Ids are prefixed, so repository
     * "abc" becomes "experienceRepository-abc".
     */
    void addExperienceContent(String portalName, List<ManifestItem> manifestItems,
                              String itemType) throws ItemNotFoundException {
        if (contentEnabled) {
            LOGGER.debug("Manifest will include experience-specific repositories");
            // Looks the repositories up under the portal's own context rather than "[BBHOST]",
            // with no sorter or filter. An empty result adds no entries and raises no error.
            List<ContentRepository> repositories = contentRepoService.getItems(portalName, null, null, -1);
            for(ContentRepository repository : repositories) {
                manifestItems
                        .add(
                                new ManifestItem(EXPERIENCE_REPOSITORY_PREFIX + "-" + repository.getRepositoryId(),
                                        itemType));
            }
        }
    }


}
