/*
 * Builds the export manifest for a link and the page it points to, and reports the outcome as an
 * UpdatePackageReply. The constructor registers the handler under the page-link type. handle reads
 * the link by portal and item name, then reads the page the link references. A page visitor
 * gathers manifest entries for the page's children and the content references they hold, those
 * references are resolved to documents, and everything is assembled into a manifest named
 * pageLink. The link and page reads use the authentication in the current security context, and
 * three checked failure kinds are turned into failed replies instead of being thrown.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.ProvisionItemTypes;
import com.galdalor.cxp.foundation.provisioning.visitor.MasterPageVisitor;
import com.galdalor.cxp.foundation.provisioning.visitor.PageChildrenVisitor;
import com.galdalor.cxp.portal.service.content.ContentReferencesService;
import com.galdalor.cxp.portal.service.rendering.LinkModelReadingService;
import com.galdalor.cxp.portal.service.rendering.PageModelReadingService;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.Manifest;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.foundation.commons.exceptions.ItemNotFoundException;
import com.galdalor.portal.foundation.domain.conceptual.VisitorAdapter;
import com.galdalor.portal.foundation.domain.model.ContentReference;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;
import com.galdalor.portal.foundation.integration.resource.exceptions.ContentServicesCommunicationException;
import com.galdalor.portal.foundation.integration.resource.exceptions.ContentServicesResourceNotFoundException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class PageLinkCommandHandler implements CreatePackageHandlerBase {

    private static final Logger LOG = LoggerFactory.getLogger(PageLinkCommandHandler.class);

    /**
     * Name given to every manifest this handler builds.
     */
    private static final String MANIFEST_NAME = "pageLink";

    private LinkModelReadingService linkModelReadingService;
    private PageModelReadingService pageModelReadingService;
    private ContentReferencesService contentReferencesService;

    @Autowired
    public PageLinkCommandHandler(final CreatePackageCommandHandler createPackageCommandHandler,
                                  final LinkModelReadingService linkModelReadingService,
                                  final PageModelReadingService pageModelReadingService,
                                  final ContentReferencesService contentReferencesService) {
        this.linkModelReadingService = linkModelReadingService;
        this.pageModelReadingService = pageModelReadingService;
        this.contentReferencesService = contentReferencesService;
        createPackageCommandHandler.register(ProvisionItemTypes.PAGE_LINK.getItemType(), this);
    }

    @Override
    public UpdatePackageReply handle(final CreatePackageCommand command) {
        // A HashSet, so a content reference found under several children (equal by equals) is
        // passed on only once.
        Set<ContentReference> contentRefs = new HashSet<>();
        List<ManifestItem> childList = new ArrayList<>();

        // Order matters: the page is found through the link, and the content references exist only
        // after the visitor has run over the page.
        try {
            final Link link = handleLink(command);
            final Page page = handlePage(link);
            handleChildren(contentRefs, childList, page);
            List<ManifestItem> iceContent = handleContentRefs(contentRefs, command.getPortalName());
            final Manifest manifest = createManifest(link, page, childList, iceContent);
            //No exception throw, return success UpdatePackageReply
            return UpdatePackageReply.success(command.getPackageUuid(), manifest);
        } catch (ItemNotFoundException e) {
            // Only these three exception types become failed replies; any other exception
            // propagates out of handle.
            LOG.error(
                "Error during fetching portal item {} for context {}. {}. Check data",
                command.getItemName(),
                command.getPortalName(),
                e.getMessage());
            // Each failure reply carries the command's package UUID and a format string whose %s
            // takes the exception message.
            return UpdatePackageReply
                .failed(command.getPackageUuid(), "Error during fetching portal item %s", e.getMessage());
        } catch (ContentServicesCommunicationException communicationException) {
            LOG.error(
                "Error during fetching data from Contentservices {}. Check contentservices", communicationException
                    .getMessage());
            return UpdatePackageReply.failed(command.getPackageUuid(),
                "Error during fetching data from ContentServices %s", communicationException.getMessage());
        } catch (ContentServicesResourceNotFoundException resourceException) {
            LOG.error("Resource was not found. Check query to contentservices: {}", resourceException.getMessage());
            return UpdatePackageReply.failed(command.getPackageUuid(),
                "Resource is missing in ContentServices: %s", resourceException.getMessage());
        }
    }

    /**
     * Entries follow a fixed order: content items first, then the page with its page type, the
     * link, the page's children, and finally the page again typed as item-with-children. One
     * document, a regular page with two children and a link give six entries. The same page name
     * thus appears twice, the second time under the type key that ItemWithChildrenExportHandler
     * registers for.
     */
    private Manifest createManifest(final Link link,
                                    final Page page,
                                    final List<ManifestItem> childList,
                                    final List<ManifestItem> iceContent) {
        // Copying into a new list leaves the list returned by handleContentRefs untouched.
        List<ManifestItem> manifestItems = new LinkedList<>(iceContent);
        manifestItems.add(new ManifestItem(page.getName(), getPageType(page)));
        manifestItems.add(new ManifestItem(link.getName(), link.getType().toLowerCase()));
        manifestItems.addAll(childList);
        manifestItems.add(new ManifestItem(page.getName(), ProvisionItemTypes.ITEM_WITH_CHILDREN.getItemType()));
        return new Manifest(MANIFEST_NAME, manifestItems);
    }

    private List<ManifestItem> handleContentRefs(final Set<ContentReference> contentRefs, final String portalName) throws
        ContentServicesCommunicationException, ItemNotFoundException, ContentServicesResourceNotFoundException {
        // Checked exceptions from the content service are declared rather than handled here, so
        // handle turns them into failed replies.
        Set<Document> ice = contentReferencesService.getICEContent(contentRefs, portalName);
        // Each document becomes a content-item entry keyed by its id; an empty result yields no
        // entries.
        return ice.stream()
            .map(document -> new ManifestItem(document.getId(), ProvisionItemTypes.CONTENT_ITEM.getItemType()))
            .collect(Collectors.toList());
    }

    private void handleChildren(final Set<ContentReference> contentRefs,
                                final List<ManifestItem> childList,
                                final Page page) {
        LOG.trace("Handle page children");
        final VisitorAdapter visitor;
        // Master pages use MasterPageVisitor and other pages use PageChildrenVisitor; both fill
        // the same list and set owned by handle.
        if (page.isMasterPage()) {
            visitor = new MasterPageVisitor(childList, contentRefs);
        } else {
            visitor = new PageChildrenVisitor(childList, contentRefs);
        }
        page.accept(visitor);
    }

    private Page handlePage(final Link link) throws ItemNotFoundException {
        LOG.trace("Retrieving page object");
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The page is looked up by the UUID held in the link's item reference, not by name.
        return pageModelReadingService.getPageByUuid(link.getItemRef(), Boolean.TRUE, authentication);
    }

    private Link handleLink(final CreatePackageCommand command) throws ItemNotFoundException {
        LOG.trace("Retrieving link object");
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return linkModelReadingService
            .getLinkByContextNameAndItemName(command.getPortalName(), command.getItemName(), authentication);
    }

    private String getPageType(final Page page) {
        // Master pages are typed as master-page items whatever their own type says; other pages
        // use their type lowercased, so a type of Page becomes page.
        if (page.isMasterPage()) {
            return ProvisionItemTypes.MASTER_PAGE_ITEM.getItemType();
        }
        return page.getType().toLowerCase();
    }

}
