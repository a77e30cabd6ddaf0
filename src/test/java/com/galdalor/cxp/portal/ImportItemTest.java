/*
 * Sends import-item commands for each item type to the portal service through the binder and
 * checks the store, rights and groups afterwards. Each test packs model.xml, with an optional
 * rights.xml, or a JSON model into a zip using the support class's zip helper. It passes the zip
 * to importItem with a type and an optional destination, then inspects the ProvisionItemReply.
 * Portals are created directly in the store with portal(name), each test under its own name.
 * bundle() builds a whole ExportBundle for the experience tests.
 */
package com.galdalor.cxp.portal;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;
import static com.galdalor.portal.foundation.domain.conceptual.SecurityProfile.ADMIN;
import static com.galdalor.portal.foundation.domain.conceptual.SecurityProfile.CONSUMER;
import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.provisioning.messaging.Reply.Status;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.conceptual.State;
import com.galdalor.portal.foundation.domain.export.ExportBundle;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.ContentRepository;
import com.galdalor.portal.foundation.domain.model.Group;
import com.galdalor.portal.foundation.domain.model.Groups;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Portal;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.security.ItemRight;
import com.galdalor.portal.foundation.security.Right;
import com.galdalor.portal.foundation.security.Rights;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each import of the portal service, from a command on the broker to the reply, through the real handlers and
 * services.
 */
class ImportItemTest extends PortalProvisioningTestSupport {

    @Autowired
    ItemStore store;
    @Autowired
    GroupBusinessService groupBusinessService;

    @Test
    void portalIsCreatedThenUpdatedWithItsRights() throws Exception {
        // The model is named "from-package", yet it is stored under the destination "retail", as
        // every later lookup shows.
        Portal portal = item(new Portal(), "from-package", SERVER_CONTEXT);
        Rights rights = rights(new ItemRight(SERVER_CONTEXT, "from-package", "admins", ADMIN));

        ProvisionItemReply created = importItem("portal", "retail", zip("model.xml", portal, "rights.xml", rights));
        portal.getPropertyDefinitions().put("title", new ItemProperty("title", PropertyType.STRING, "Retail"));
        // A second import of the same portal, now with a title property and no rights.xml, updates
        // it, and the admins right from the first import remains.
        ProvisionItemReply updated = importItem("portal", "retail", zip("model.xml", portal));

        assertThat(List.of(created.getStatus(), updated.getStatus())).containsOnly(Status.SUCCESS);
        assertThat(store.get(SERVER_CONTEXT, "retail").getPropertyDefinitions()).containsKey("title");
        assertThat(store.getRights(SERVER_CONTEXT, "retail")).extracting("sid").containsExactly("admins");
    }

    @ParameterizedTest
    @ValueSource(strings = {"page", "widget", "container"})
    void portalItemIsImportedIntoItsPortalWithItsRights(String type) throws Exception {
        String portal = portal("items-" + type);
        // Picks the model class for the parameter: Page, Widget, or Container for "container".
        Item item = item(type.equals("page") ? new Page() : type.equals("widget") ? new Widget() : new Container(),
            "imported", portal);

        // The right carries no item names; it ends up attached to the imported item in its portal.
        ProvisionItemReply reply = importItem(type, null, zip("model.xml", item, "rights.xml",
            rights(new Right("editors", CONSUMER))));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.get(portal, "imported").getType()).isEqualToIgnoringCase(type);
        assertThat(store.getRights(portal, "imported")).extracting("sid").containsExactly("editors");
    }

    @Test
    void itemReimportedUnderAnotherUuidKeepsReadableRights() throws Exception {
        String portal = portal("reimport");
        Page page = item(new Page(), "again", portal);
        // The same name is imported twice under different uuids; neither zip has rights.xml.
        page.setUuid("first");
        importItem("page", null, zip("model.xml", page));
        page.setUuid("second");

        assertThat(importItem("page", null, zip("model.xml", page)).getStatus()).isEqualTo(Status.SUCCESS);
        // After the uuid change, reading the rights still works and yields an empty list.
        assertThat(store.getRights(portal, "again")).isEmpty();
    }

    @ParameterizedTest
    @ValueSource(strings = {"pageDelta", "widgetDelta", "containerDelta"})
    void deltaIsReHomedIntoTheDestinationThenUpdatedByUuid(String type) throws Exception {
        String destination = portal("live-" + type);
        // The item's context and parent are "staging", not the destination; the delta import moves
        // it into the destination.
        Item item = item(type.startsWith("page") ? new Page() : type.startsWith("widget") ? new Widget()
            : new Container(), "delta", "staging");
        item.setParentItemName("staging");
        item.setUuid("uuid-" + type);

        // The second import keeps the uuid but changes the name, and it replaces the item instead
        // of adding one, so "delta" is gone.
        ProvisionItemReply created = importItem(type, destination, zip("model.xml", item));
        item.setName("delta-renamed");
        ProvisionItemReply updated = importItem(type, destination, zip("model.xml", item));

        assertThat(List.of(created.getStatus(), updated.getStatus())).containsOnly(Status.SUCCESS);
        assertThat(store.find(destination, "delta")).isEmpty();
        Item stored = store.get(destination, "delta-renamed");
        assertThat(stored.getParentItemName()).isEqualTo(destination);
        assertThat(stored.getUuid()).isEqualTo("uuid-" + type);
    }

    @Test
    void masterPageIsImportedAssigned() throws Exception {
        String portal = portal("masters");
        Page master = item(new Page(), "master", portal);
        // Saved as DEPLOYED in the model, yet the masterPage import stores it ASSIGNED.
        master.setState(State.DEPLOYED);

        ProvisionItemReply reply = importItem("masterPage", null, zip("model.xml", master));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.get(portal, "master").getState()).isEqualTo(State.ASSIGNED);
    }

    @Test
    void linkIsImportedWithItsRights() throws Exception {
        String portal = portal("links");
        Link link = item(new Link(), "home-link", portal);
        // The reference is stored as given; no page with "page-uuid" exists in the portal.
        link.setItemRef("page-uuid");

        ProvisionItemReply reply = importItem("link", null, zip("model.xml", link, "rights.xml",
            rights(new Right("visitors", CONSUMER))));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(((Link) store.get(portal, "home-link")).getItemRef()).isEqualTo("page-uuid");
        assertThat(store.getRights(portal, "home-link")).extracting("sid").containsExactly("visitors");
    }

    @Test
    void linkDeltaIsCreatedThenUpdatedByUuid() throws Exception {
        String destination = portal("link-deltas");
        Link link = item(new Link(), "nav", "staging");
        link.setParentItemName("staging");
        link.setUuid("link-delta-uuid");

        // As with the other deltas, a second import under the same uuid renames the link instead
        // of adding a copy.
        ProvisionItemReply created = importItem("linkDelta", destination, zip("model.xml", link));
        link.setName("nav-renamed");
        ProvisionItemReply updated = importItem("linkDelta", destination, zip("model.xml", link));

        assertThat(List.of(created.getStatus(), updated.getStatus())).containsOnly(Status.SUCCESS);
        assertThat(store.find(destination, "nav")).isEmpty();
        assertThat(store.get(destination, "nav-renamed").getParentItemName()).isEqualTo(destination);
    }

    @Test
    void contentRepositoryIsSharedWithoutDestinationAndThePortalsWithOne() throws Exception {
        String portal = portal("repositories");
        // No context; without a destination the repository goes to the server context, with one
        // into that portal.
        ContentRepository repository = item(new ContentRepository(), "repo", null);
        repository.setRepositoryId("repo-id");

        ProvisionItemReply shared = importItem("contentRepository", null, zip("model.xml", repository));
        ProvisionItemReply own = importItem("contentRepository", portal, zip("model.xml", repository));

        assertThat(List.of(shared.getStatus(), own.getStatus())).containsOnly(Status.SUCCESS);
        assertThat(store.find(SERVER_CONTEXT, "repo")).isPresent();
        assertThat(store.find(portal, "repo")).isPresent();
    }

    @Test
    void catalogItemGoesToTheEnterpriseCatalogOnlyWithoutDestination() throws Exception {
        // Context "anywhere" and a right naming "other-name". Without a destination the widget
        // lands in the server context as ASSIGNED, its right renamed to the widget's name.
        Widget widget = item(new Widget(), "enterprise-widget", "anywhere");
        byte[] zip = zip("model.xml", widget, "rights.xml",
            rights(new ItemRight("anywhere", "other-name", "editors", CONSUMER)));

        ProvisionItemReply imported = importItem("catalog", null, zip);
        // The same zip with a destination is refused for the catalog type.
        ProvisionItemReply refused = importItem("catalog", "retail", zip);

        assertThat(imported.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.get(SERVER_CONTEXT, "enterprise-widget").getState()).isEqualTo(State.ASSIGNED);
        assertThat(store.getRights(SERVER_CONTEXT, "enterprise-widget")).extracting("name")
            .containsExactly("enterprise-widget");
        assertThat(refused.getStatus()).isEqualTo(Status.FAILED);
        assertThat(refused.getDetail()).contains("not allowed in Experience Catalog");
    }

    @Test
    void experienceCatalogItemGoesToThePortalsCatalog() throws Exception {
        String portal = portal("catalogs");
        Container container = item(new Container(), "catalog-container", "elsewhere");
        // The model's uuid from another context is not kept; the portal's catalog gets the item
        // under a new uuid, ASSIGNED.
        container.setUuid("elsewhere-uuid");

        ProvisionItemReply reply = importItem("experienceCatalogItem", portal, zip("model.xml", container));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        Item stored = store.get(portal, "catalog-container");
        assertThat(stored.getState()).isEqualTo(State.ASSIGNED);
        assertThat(stored.getUuid()).isNotEqualTo("elsewhere-uuid");
    }

    @Test
    void groupIsCreatedOnceAndGroupsSkipThoseThatExist() throws Exception {
        Group group = group("designers");
        Groups groups = new Groups();
        // Designers appears both as a single group and in the list, so the list import meets a
        // group that already exists.
        groups.setGroups(List.of(group("designers"), group("writers")));

        ProvisionItemReply first = importItem("group", null, zip("model.xml", group));
        ProvisionItemReply second = importItem("group", null, zip("model.xml", group));
        ProvisionItemReply all = importItem("groups", null, zip("model.xml", groups));

        assertThat(first.getStatus()).isEqualTo(Status.SUCCESS);
        // A repeated single-group import fails and names the group, while the list import with
        // designers present still succeeds and adds writers.
        assertThat(second.getStatus()).isEqualTo(Status.FAILED);
        assertThat(second.getDetail()).isEqualTo("Group 'designers' already exists");
        assertThat(all.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(groupBusinessService.getGroups()).extracting("name").contains("designers", "writers");
    }

    @Test
    void experienceBundleImportsTheWholeExperience() throws Exception {
        // The portal goes under the server context, and teaser, nested in home, gets home as its
        // parent.
        ProvisionItemReply reply = importItem("experienceBundle", null, zip("model.xml", bundle("bundled")));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.get(SERVER_CONTEXT, "bundled")).isInstanceOf(Portal.class);
        assertThat(store.get("bundled", "teaser").getParentItemName()).isEqualTo("home");
        assertThat(((ContentRepository) store.get("bundled", "repo")).getRepositoryId()).isEqualTo("bundled-repo");
        assertThat(store.getRights(SERVER_CONTEXT, "bundled")).extracting("sid").containsExactly("admins");
        assertThat(store.getRights("bundled", "home")).extracting("sid").containsExactly("visitors");
    }

    @Test
    void experienceBundleTemplateImportsUnderANewNameOnlyOnce() throws Exception {
        byte[] zip = zip("model.xml", bundle("template"));

        // Imported under "copy" given as portal:/portals/copy; the second import uses plain "copy"
        // and fails because that experience exists, so both forms name the same portal.
        ProvisionItemReply reply = importItem("experienceBundleTemplate", "portal:/portals/copy", zip);
        ProvisionItemReply again = importItem("experienceBundleTemplate", "copy", zip);

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        Item home = store.get("copy", "home");
        // The copy gets fresh uuids instead of "template-home", and the link follows the new uuid.
        assertThat(home.getUuid()).isNotEqualTo("template-home");
        assertThat(((Link) store.get("copy", "home-link")).getItemRef()).isEqualTo(home.getUuid());
        // The repository id becomes the new portal name: "template-repo" is stored as "copy".
        assertThat(((ContentRepository) store.get("copy", "repo")).getRepositoryId()).isEqualTo("copy");
        assertThat(store.getRights(SERVER_CONTEXT, "copy")).extracting("sid").containsExactly("admins");
        assertThat(store.getRights("copy", "home")).extracting("sid").containsExactly("visitors");
        // The template's own name is never created as a portal.
        assertThat(store.find(SERVER_CONTEXT, "template")).isEmpty();
        assertThat(again.getStatus()).isEqualTo(Status.FAILED);
        assertThat(again.getDetail()).isEqualTo("Experience with the name 'copy' already exists.");
    }

    @Test
    void itemWithChildrenRemovesTheChildrenItDoesNotList() throws Exception {
        String portal = portal("trees");
        Page page = item(new Page(), "tree", portal);
        Container kept = item(new Container(), "kept", portal);
        kept.getChildren().add(item(new Widget(), "kept-widget", portal));
        page.getChildren().addAll(List.of(kept, item(new Widget(), "dropped", portal)));
        importItem("page", null, zip("model.xml", page));
        // The tree lists kept and kept-widget directly under tree and leaves out dropped, which
        // the page import stored.
        String json = "{\"itemName\":\"tree\",\"itemType\":\"itemWithChildren\",\"children\":["
            + "{\"itemName\":\"kept\",\"itemType\":\"container\",\"children\":[]},"
            + "{\"itemName\":\"kept-widget\",\"itemType\":\"widget\",\"children\":[]}]}";

        ProvisionItemReply reply = importItem("itemWithChildren", portal, zip("model.json", json));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.find(portal, "kept-widget")).isPresent();
        assertThat(store.find(portal, "dropped")).isEmpty();
    }

    @Test
    void configurationIsStoredOnItsPortal() throws Exception {
        String portal = portal("configured");
        // Each experience is matched to a portal by name, and each key of its configuration
        // becomes a portal property, here theme with value "dark".
        String json = "{\"experiences\":[{\"name\":\"configured\",\"configuration\":{\"theme\":\"dark\"}}]}";

        ProvisionItemReply reply = importItem("configuration", null, zip("experience-configuration.json", json));

        assertThat(reply.getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.get(SERVER_CONTEXT, portal).getPropertyDefinitions().get("theme").getLocalizedValue())
            .isEqualTo("dark");
    }

    @Test
    void unknownTypeMissingModelAndBadAuthFail() throws Exception {
        // Four failures: a group model under an unknown type, a zip without model.xml, a blank
        // auth header, and a bearer value that cannot be parsed.
        ProvisionItemReply unknown = importItem("spaceship", null, zip("model.xml", group("crew")));
        ProvisionItemReply noModel = importItem("page", null, zip("notes.txt", "no model"));
        send(ProvisioningBindings.INPUT_IMPORT_ITEM, importCommand("page", null, "none"), " ");
        ProvisionItemReply blankAuth = receive(ProvisioningBindings.OUTPUT_IMPORT_ITEM_REPLY,
            ProvisionItemReply.class);
        send(ProvisioningBindings.INPUT_IMPORT_ITEM, importCommand("page", null, "none"), "Bearer not-a-token");
        ProvisionItemReply invalidAuth = receive(ProvisioningBindings.OUTPUT_IMPORT_ITEM_REPLY,
            ProvisionItemReply.class);

        assertThat(List.of(unknown, noModel, blankAuth, invalidAuth)).extracting("status")
            .containsOnly(Status.FAILED);
        // The details are compared in the same order as the replies in the list above.
        assertThat(List.of(unknown, noModel, blankAuth, invalidAuth)).extracting("detail").containsExactly(
            "No handler for item type spaceship", "model.xml missing", "Authentication header is missing",
            "Error parsing forwarded SSO header");
    }

    private String portal(String name) {
        // Saves a bare portal under the server context and returns its name, so tests can use it
        // as the destination or context.
        store.save(SERVER_CONTEXT, item(new Portal(), name, SERVER_CONTEXT));
        return name;
    }

    /**
     * Sets name and context on the given instance and returns it with its own type, so subclass
     * setters stay usable.
     */
    private static <T extends Item> T item(T item, String name, String contextItemName) {
        item.setName(name);
        item.setContextItemName(contextItemName);
        return item;
    }

    private static Rights rights(Right... rights) {
        return new Rights(List.of(rights));
    }

    private static Group group(String name) {
        Group group = new Group();
        group.setName(name);
        return group;
    }

    /**
     * An experience: its portal, a page with a widget, a link to the page, a content repository, and rights on the
     * portal and the page.
     */
    private static ExportBundle bundle(String portalName) {
        ExportBundle bundle = new ExportBundle();
        bundle.setPortal(item(new Portal(), portalName, SERVER_CONTEXT));
        Page home = item(new Page(), "home", portalName);
        // The home uuid comes from the portal name, e.g. "template-home" for bundle("template"),
        // which the template test expects to be replaced.
        home.setUuid(portalName + "-home");
        home.getChildren().add(item(new Widget(), "teaser", portalName));
        Link link = item(new Link(), "home-link", portalName);
        link.setItemRef(home.getUuid());
        bundle.getItems().addAll(List.of(home, link));
        ContentRepository repository = item(new ContentRepository(), "repo", portalName);
        // The repository id also comes from the portal name, e.g. "bundled-repo", which a template
        // import turns into the new name.
        repository.setRepositoryId(portalName + "-repo");
        bundle.getContentRepositories().add(repository);
        // The portal right sits under the server context and the page right in the portal, the
        // same places the import tests check.
        bundle.getRights().addAll(List.of(new ItemRight(SERVER_CONTEXT, portalName, "admins", ADMIN),
            new ItemRight(portalName, "home", "visitors", CONSUMER)));
        return bundle;
    }
}
