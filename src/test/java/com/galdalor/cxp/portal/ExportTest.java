/*
 * Drives the portal service's create-package and export-item commands through the message binder
 * and checks three things: the replies, the manifests they list, and the zip uploads that reach a
 * stub Provisioning HTTP endpoint. A static handler on the shared PROVISIONING server cuts the
 * "file" part out of each multipart PUT and keeps it in UPLOADS by item UUID. Tests then unzip and
 * unmarshal what was exported, or feed the bytes back through importItem. Each test builds its own
 * fixture with portal(name) under a distinct name, and every send is paired with exactly one
 * receive on the matching reply output.
 */
package com.galdalor.cxp.portal;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;
import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.provisioning.messaging.Reply.Status;
import com.galdalor.portal.foundation.business.service.GroupBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.conceptual.SecurityProfile;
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
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * Each create-package and export-item command of the portal service through the binder, the uploads reaching the
 * Provisioning service, and the exports imported again. Its own context: the groups test needs a service without
 * groups.
 */
@TestPropertySource(properties = "spring.application.name=portal-export-test")
class ExportTest extends PortalProvisioningTestSupport {

    /** The part "file" of each PUT /exporting/packages/{package}/items/{item}, by item; package "down" gets 503. */
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    static {
        // Splitting "/exporting/packages/{package}/items/{item}" on "/" gives ["", "exporting",
        // "packages", package, "items", item], so index 3 is the package and index 5 the item
        // UUID.
        PROVISIONING.createContext("/exporting/packages/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            // The body is read in full before branching, so it is drained for both the 503 and the
            // 200 answer.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // exportCommand sends package "down" only for item UUID "down", which lets
            // exportFailures see an upload refused with 503; -1 means no response body.
            if ("down".equals(path[3])) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // For a header such as multipart/form-data; boundary=abc; x=y, the text after
                // "boundary=" (9 characters) up to the next ";" is "abc", so the body delimiter is
                // "--abc".
                String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
                // ISO-8859-1 maps each byte to exactly one char, so indexes in the text equal byte
                // offsets in body and can be used to slice the raw bytes.
                String text = new String(body, StandardCharsets.ISO_8859_1);
                // The file data begins after the blank line (CRLF CRLF) that ends the headers of
                // the part named "file"; adding 4 skips those four bytes.
                int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
                // The data ends at the CRLF before the next boundary line; a second upload under
                // the same item UUID replaces the first.
                UPLOADS.put(path[5], Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start)));
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
    }

    @Autowired
    private ItemStore store;
    @Autowired
    private GroupBusinessService groupBusinessService;

    @Test
    void pageLinkManifestListsContentPageLinkChildrenAndTree() throws Exception {
        // Home-link points at home, so the manifest lists, in this order: doc1 (the document named
        // by banner's reference "cs:pl-repo:doc1"), the page, the link, the container, the widget,
        // and the page's tree.
        portal("pl");
        assertThat(manifest(createPackage("pl", "home-link", "pageLink", null))).containsExactly("doc1/contentItem",
            "home/page", "home-link/link", "main/container", "banner/widget", "home/itemWithChildren");

        // A second link to the master page is reported as masterPage with its header tree; no
        // content item appears, since logo carries no content reference.
        Link masterLink = new Link();
        masterLink.setName("master-link");
        masterLink.setItemRef(store.get("pl", "master").getUuid());
        store.save("pl", masterLink);
        assertThat(manifest(createPackage("pl", "master-link", "pageLink", null))).containsExactly(
            "master/masterPage", "master-link/link", "header/container", "logo/widget", "master/itemWithChildren");
    }

    @Test
    void experienceBundleManifestsListGroupsSharedContentPortalAndRepositories() throws Exception {
        portal("eb");
        // With both flags set, groups and the shared repository come before the bundle and the
        // portal's own repository.
        assertThat(manifest(createPackage("eb", null, "experienceBundle",
            Map.of("includeGroups", "true", "includeSharedContent", "true")))).containsExactly("groups/groups",
            "contentRepository/repository", "eb/experienceBundle", "experienceRepository-eb-repo/repository");
        // Without properties, both groups and the shared repository are left out.
        assertThat(manifest(createPackage("eb", null, "experienceBundle", null))).containsExactly(
            "eb/experienceBundle", "experienceRepository-eb-repo/repository");

        // For the template type the portalName "ignored" plays no part: the source comes from the
        // uri property, and the items are listed with template types.
        JsonNode template = createPackage("ignored", null, "experienceBundleTemplate",
            Map.of("uri", "portal:/portals/eb"));
        assertThat(template.at("/manifest/name").asText()).isEqualTo("experienceBundleTemplate");
        assertThat(manifest(template)).containsExactly("eb/experienceBundleTemplate",
            "experienceRepository-eb-repo/repositoryTemplate");
    }

    @Test
    void groupsAndCatalogManifests() throws Exception {
        portal("cat");
        // A groups package lists a single groups item, whatever the portal holds.
        assertThat(manifest(createPackage("cat", null, "groups", null))).containsExactly("groups/groups");
        // Only catalogWidget is listed, not master, although both were saved as ASSIGNED by
        // portal().
        assertThat(manifest(createPackage("cat", null, "experienceCatalog", null)))
            .containsExactly("catalogWidget/experienceCatalogItem");

        // Built by hand because createPackage has no slot for fieldFilters; an EQUALS filter on
        // name selects the single widget.
        send(ProvisioningBindings.INPUT_CREATE_PACKAGE, Map.of("packageUuid", PACKAGE_UUID, "portalName", "cat",
            "itemType", "experienceCatalogItem", "fieldFilters", List.of(Map.of("field", "name",
                "comparisonParameter", "EQUALS", "value", "catalogWidget"))), bearer());
        assertThat(manifest(receive(ProvisioningBindings.OUTPUT_UPDATE_PACKAGE_REPLY, JsonNode.class)))
            .containsExactly("catalogWidget/experienceCatalogItem");
    }

    @Test
    void createPackageFailures() throws Exception {
        portal("cpf");
        // A portal name absent from the store fails with the name quoted in backticks.
        assertThat(detail(createPackage("nope", null, "experienceBundle", null)))
            .isEqualTo("Failed to create export package: Portal with name `nope` was not found");
        // A link name that does not exist in the portal fails while the portal item is being
        // fetched.
        assertThat(detail(createPackage("cpf", "nope", "pageLink", null)))
            .startsWith("Failed to create export package: Error during fetching portal item");
        // A saved link whose itemRef matches no page makes the package fail, naming the missing
        // uuid.
        Link broken = new Link();
        broken.setName("broken");
        broken.setItemRef("no-such-page");
        store.save("cpf", broken);
        assertThat(detail(createPackage("cpf", "broken", "pageLink", null))).contains("No page with uuid no-such-page");
        // Pointing banner's content at a document in another repository makes the home-link
        // package fail, because home holds banner. The change is saved in "cpf" only, so other
        // tests' fixtures keep their own banner.
        Item banner = store.get("cpf", "banner");
        banner.getPropertyDefinitions().put("content", new ItemProperty("content", PropertyType.CONTENT_REF,
            "cs:elsewhere:doc2"));
        store.save("cpf", banner);
        assertThat(detail(createPackage("cpf", "home-link", "pageLink", null)))
            .startsWith("Failed to create export package: Resource is missing in ContentServices");
        // For the catalog, only the unknown name's presence in the detail is checked.
        assertThat(detail(createPackage("nope", null, "experienceCatalog", null))).contains("nope");
        // createPackage sends no fieldFilters, so the experienceCatalogItem type is rejected.
        assertThat(detail(createPackage("cpf", null, "experienceCatalogItem", null)))
            .endsWith("field 'fieldFilters' is either missing or empty");
        assertThat(detail(createPackage("cpf", null, "widget", null)))
            .isEqualTo("Failed to create export package: No handler for item type widget");

        // Auth failures: a blank header, then a Bearer value that cannot be parsed. The second
        // detail is matched exactly, so it carries no "Failed to create export package" prefix.
        Map<String, Object> command = Map.of("packageUuid", PACKAGE_UUID, "portalName", "cpf", "itemType", "groups");
        send(ProvisioningBindings.INPUT_CREATE_PACKAGE, command, " ");
        assertThat(detail(receive(ProvisioningBindings.OUTPUT_UPDATE_PACKAGE_REPLY, JsonNode.class)))
            .endsWith("Authentication header is missing");
        send(ProvisioningBindings.INPUT_CREATE_PACKAGE, command, "Bearer x");
        assertThat(detail(receive(ProvisioningBindings.OUTPUT_UPDATE_PACKAGE_REPLY, JsonNode.class)))
            .isEqualTo("Error parsing forwarded SSO header");
    }

    @Test
    void exportedItemsUploadTheirModelAndRights() throws Exception {
        portal("ex");
        // Export u1 uploads a zip holding model.xml, with the page and its nested container and
        // widget, and rights.xml, with the editors right set by portal().
        assertThat(exportItem("ex", "home", "page", "u1").get("status").asText()).isEqualTo("SUCCESS");
        Page home = (Page) read(unzip("u1").get("model.xml"));
        assertThat(home.getChildren()).extracting(Item::getName).containsExactly("main");
        assertThat(((Container) home.getChildren().get(0)).getChildren()).extracting(Item::getName)
            .containsExactly("banner");
        // The right comes back as an ItemRight carrying item and context names, although portal()
        // stored a plain Right.
        assertThat((Rights) read(unzip("u1").get("rights.xml"))).singleElement().isInstanceOf(ItemRight.class)
            .hasFieldOrPropertyWithValue("sid", "editors").hasFieldOrPropertyWithValue("name", "home")
            .hasFieldOrPropertyWithValue("contextItemName", "ex");

        assertThat(exportItem("ex", "banner", "widget", "u2").get("status").asText()).isEqualTo("SUCCESS");
        // Banner has no rights of its own, so its zip holds model.xml alone.
        assertThat(unzip("u2")).containsOnlyKeys("model.xml");

        // The reply echoes the manifest item's uuid, and the exported link keeps the stored home
        // uuid as its reference.
        assertThat(exportItem("ex", "home-link", "link", "u3").get("itemUuid").asText()).isEqualTo("u3");
        Link link = (Link) read(unzip("u3").get("model.xml"));
        assertThat(link.getItemRef()).isEqualTo(store.get("ex", "home").getUuid());

        // The itemWithChildren type uploads model.json instead of XML; findValuesAsText collects
        // itemName in document order, giving home, main, banner.
        assertThat(exportItem("ex", "home", "itemWithChildren", "u4").get("status").asText()).isEqualTo("SUCCESS");
        JsonNode tree = mapper.readTree(unzip("u4").get("model.json"));
        assertThat(tree.findValuesAsText("itemName")).containsExactly("home", "main", "banner");
    }

    @Test
    void exportedExperienceBundleHoldsPortalItemsRepositoriesAndRights() throws Exception {
        portal("bx");
        // The bundle's model holds the portal and only the four top-level items; nested main,
        // banner, header and logo stay inside their parents.
        assertThat(exportItem("bx", "bx", "experienceBundle", "b1").get("status").asText()).isEqualTo("SUCCESS");
        ExportBundle bundle = (ExportBundle) read(unzip("b1").get("model.xml"));
        assertThat(bundle.getPortal().getName()).isEqualTo("bx");
        assertThat(bundle.getItems()).extracting(Item::getName)
            .containsExactly("master", "home", "home-link", "catalogWidget");
        assertThat(((Page) bundle.getItems().get(1)).getChildren()).extracting(Item::getName).containsExactly("main");
        // Only the portal's own repository bx-repo is bundled; the shared one is absent, since no
        // properties were sent.
        assertThat(bundle.getContentRepositories()).extracting(ContentRepository::getRepositoryId)
            .containsExactly("bx-repo");
        // Each right is rendered as name@context: first the portal's right under the server
        // context, then home's right in bx.
        assertThat(bundle.getRights()).extracting(right -> ((ItemRight) right).getName() + "@"
            + ((ItemRight) right).getContextItemName()).containsExactly("bx@" + SERVER_CONTEXT, "home@bx");
    }

    @Test
    void groupsExportFailsWithoutGroupsThenUploadsThemAndImportsAgain() throws Exception {
        // The source "any" names no portal; the failure comes only from there being no groups yet,
        // and once one is created the same call succeeds.
        assertThat(exportItem("any", "groups", "groups", "g1").get("detail").asText())
            .isEqualTo("There are no User Groups found");
        Group editors = new Group();
        editors.setName("editors");
        groupBusinessService.createGroup(editors);

        assertThat(exportItem("any", "groups", "groups", "g2").get("status").asText()).isEqualTo("SUCCESS");
        Groups groups = (Groups) read(unzip("g2").get("model.xml"));
        assertThat(groups.getGroups()).extracting(Group::getName).containsExactly("editors");
        // The uploaded bytes go unchanged through the import path, so the exported Groups model is
        // also a valid import.
        assertThat(importItem("groups", null, UPLOADS.get("g2")).getStatus()).isEqualTo(Status.SUCCESS);
    }

    @Test
    void exportFailures() throws Exception {
        portal("xf");
        // An item name missing from the portal fails with both names in the detail.
        assertThat(exportItem("xf", "nope", "page", "f1").get("detail").asText())
            .isEqualTo("Error during fetching item Item 'nope' not found in 'xf'");
        // Asking for home as a link fails, because the stored home is a page.
        assertThat(exportItem("xf", "home", "link", "f2").get("detail").asText())
            .startsWith("Error during fetching item Link 'home' not found");
        // An item type with no export handler fails before anything is fetched or uploaded.
        assertThat(exportItem("xf", "home", "unknown", "f3").get("detail").asText())
            .isEqualTo("No registered handler for type: unknown");
        // UUID "down" makes exportCommand target package "down", which the stub refuses with 503.
        assertThat(exportItem("xf", "home", "page", "down").get("detail").asText())
            .startsWith("Export package to provisioning failed");
        // Reuses one command with a null header, then a Basic header; the second detail differs
        // from the one create-package gives.
        Map<String, Object> command = exportCommand("xf", "home", "page", "f4");
        send(ProvisioningBindings.INPUT_EXPORT_ITEM, command, null);
        assertThat(receive(ProvisioningBindings.OUTPUT_EXPORT_ITEM_REPLY, JsonNode.class).get("detail").asText())
            .isEqualTo("Authentication header is missing");
        send(ProvisioningBindings.INPUT_EXPORT_ITEM, command, "Basic x");
        assertThat(receive(ProvisioningBindings.OUTPUT_EXPORT_ITEM_REPLY, JsonNode.class).get("detail").asText())
            .isEqualTo("Forwarded SSO header is invalid");
        // Neither the fetch failure f1 nor the auth failure f4 reached the upload stub.
        assertThat(UPLOADS).doesNotContainKeys("f1", "f4");
    }

    @Test
    void exportedExperienceAndItemsImportAgain() throws Exception {
        portal("trip");
        // The names are captured before anything is deleted, so each re-import can be compared
        // with the original set.
        List<String> names = store.findAll("trip").stream().map(Item::getName).collect(Collectors.toList());
        String homeUuid = store.get("trip", "home").getUuid();
        // Each row is item id, item type and the upload key under which the stub keeps the zip.
        for (String[] export : new String[][] {{"trip", "experienceBundle", "t1"}, {"home", "page", "t2"},
            {"home-link", "link", "t3"}, {"home", "itemWithChildren", "t4"}}) {
            assertThat(exportItem("trip", export[0], export[1], export[2]).get("status").asText()).isEqualTo("SUCCESS");
        }

        // Every item and the portal entry are deleted, so the bundle import must recreate them;
        // the shared repository under the server context stays.
        names.forEach(name -> store.delete("trip", name));
        store.delete(SERVER_CONTEXT, "trip");
        assertThat(importItem("experienceBundle", null, UPLOADS.get("t1")).getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.findAll("trip")).extracting(Item::getName).containsExactlyInAnyOrderElementsOf(names);
        assertThat(store.getRights("trip", "home")).extracting(Right::getSid).containsExactly("editors");
        // The portal's own right comes back under the server context, the page's right inside the
        // portal.
        assertThat(store.getRights(SERVER_CONTEXT, "trip")).extracting(Right::getSid).containsExactly("admins");

        // The same bundle imported as a template under portal:/portals/trip-copy makes a copy
        // whose link points at the copy's new home uuid, not the original one.
        assertThat(importItem("experienceBundleTemplate", "portal:/portals/trip-copy", UPLOADS.get("t1"))
            .getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.findAll("trip-copy")).extracting(Item::getName).containsExactlyInAnyOrderElementsOf(names);
        assertThat(((Link) store.get("trip-copy", "home-link")).getItemRef())
            .isEqualTo(store.get("trip-copy", "home").getUuid()).isNotEqualTo(homeUuid);
        assertThat(store.getRights("trip-copy", "home")).extracting(Right::getSid).containsExactly("editors");
        // References are rewritten for the copy: home's parent becomes "trip-copy", and banner's
        // "cs:trip-repo:doc1" becomes "cs:trip-copy:doc1".
        assertThat(store.get("trip-copy", "home").getParentItemName()).isEqualTo("trip-copy");
        assertThat(store.get("trip-copy", "banner").getPropertyDefinitions().get("content").getLocalizedValue())
            .isEqualTo("cs:trip-copy:doc1");

        // The single-item uploads restore page and link with their original uuids, so the link's
        // itemRef still equals homeUuid.
        store.delete("trip", "home");
        store.delete("trip", "home-link");
        assertThat(importItem("page", null, UPLOADS.get("t2")).getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(importItem("link", null, UPLOADS.get("t3")).getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(((Link) store.get("trip", "home-link")).getItemRef()).isEqualTo(homeUuid);
        // Banner, nested in the page model, is stored with main as its parent.
        assertThat(store.get("trip", "banner").getParentItemName()).isEqualTo("main");
        assertThat(store.getRights("trip", "home")).extracting(Right::getSid).containsExactly("editors");

        // Extra is added under main after the t4 export, so it is absent from the uploaded tree;
        // importing the tree removes it and keeps banner.
        store.save("trip", widget("extra", "main"));
        assertThat(importItem("itemWithChildren", "trip", UPLOADS.get("t4")).getStatus()).isEqualTo(Status.SUCCESS);
        assertThat(store.find("trip", "extra")).isEmpty();
        assertThat(store.find("trip", "banner")).isPresent();
    }

    /**
     * A portal with a repository, a master page, a page whose manageable area holds a widget referring to a document
     * of that repository, a link to the page, a catalog widget, and rights on the portal and the page; the shared
     * repository under the server context. The page and the link have the portal as their parent.
     */
    private void portal(String name) throws Exception {
        Portal portal = new Portal();
        portal.setName(name);
        store.save(SERVER_CONTEXT, portal);
        // The admins right is set on the portal entry itself, under the server context.
        store.setRights(SERVER_CONTEXT, name, List.of(new Right("admins", SecurityProfile.ADMIN)));
        // Every call saves a repository named "shared" under the server context, whichever portal
        // is being built.
        store.save(SERVER_CONTEXT, repository("shared", "contentRepository"));
        store.save(name, repository("repo", name + "-repo"));

        Page master = page("master", container("header", false, widget("logo", null)));
        // The master is stored ASSIGNED; create-package reports links to it as masterPage.
        master.setMasterPage(true);
        master.setState(State.ASSIGNED);
        store.save(name, master);
        Widget banner = widget("banner", null);
        // The reference names the portal's own repository id, e.g. "cs:ex-repo:doc1" for portal
        // "ex".
        banner.getPropertyDefinitions().put("content", new ItemProperty("content", PropertyType.CONTENT_REF,
            "cs:" + name + "-repo:doc1"));
        Page home = page("home", container("main", true, banner));
        home.setParentItemName(name);
        // The uuid returned by save becomes the link's itemRef and the reference the export and
        // import tests follow.
        String homeUuid = store.save(name, home).getUuid();
        store.setRights(name, "home", List.of(new Right("editors", SecurityProfile.CONTRIBUTOR)));
        Link link = new Link();
        link.setName("home-link");
        link.setItemRef(homeUuid);
        link.setParentItemName(name);
        store.save(name, link);
        Widget catalogWidget = widget("catalogWidget", null);
        // Catalog widget is saved ASSIGNED, and it is the only item the experienceCatalog
        // manifests list.
        catalogWidget.setState(State.ASSIGNED);
        store.save(name, catalogWidget);
    }

    /**
     * Repositories are saved DEPLOYED, both the shared one and each portal's own.
     */
    private static ContentRepository repository(String name, String repositoryId) {
        ContentRepository repository = new ContentRepository();
        repository.setName(name);
        repository.setRepositoryId(repositoryId);
        repository.setState(State.DEPLOYED);
        return repository;
    }

    /**
     * Builds a page with exactly one child, holding the child object itself.
     */
    private static Page page(String name, Item child) {
        Page page = new Page();
        page.setName(name);
        page.getChildren().add(child);
        return page;
    }

    /**
     * Home's main is built as a manageable area, while master's header is not.
     */
    private static Container container(String name, boolean manageableArea, Item child) {
        Container container = new Container();
        container.setName(name);
        container.setManageableArea(manageableArea);
        container.getChildren().add(child);
        return container;
    }

    /**
     * Nested widgets get a null parent name here; only top-level items in portal() have a parent
     * set.
     */
    private static Widget widget(String name, String parentItemName) {
        Widget widget = new Widget();
        widget.setName(name);
        widget.setParentItemName(parentItemName);
        return widget;
    }

    private JsonNode createPackage(String portalName, String itemName, String itemType,
                                   Map<String, String> properties) throws Exception {
        // HashMap because Map.of rejects null values, while itemName and properties may be null
        // here and are put into the command as nulls.
        Map<String, Object> command = new HashMap<>(Map.of("packageUuid", PACKAGE_UUID, "portalName", portalName,
            "itemType", itemType));
        command.put("itemName", itemName);
        command.put("properties", properties);
        send(ProvisioningBindings.INPUT_CREATE_PACKAGE, command, bearer());
        return receive(ProvisioningBindings.OUTPUT_UPDATE_PACKAGE_REPLY, JsonNode.class);
    }

    /**
     * Sends one export-item command with a valid bearer header and returns the next export reply.
     */
    private JsonNode exportItem(String source, String itemId, String itemType, String itemUuid) throws Exception {
        send(ProvisioningBindings.INPUT_EXPORT_ITEM, exportCommand(source, itemId, itemType, itemUuid), bearer());
        return receive(ProvisioningBindings.OUTPUT_EXPORT_ITEM_REPLY, JsonNode.class);
    }

    private static Map<String, Object> exportCommand(String source, String itemId, String itemType, String itemUuid) {
        // Package UUID "down" is used only for item UUID "down", which the stub refuses; every
        // other export goes to PACKAGE_UUID.
        return Map.of("packageUuid", "down".equals(itemUuid) ? "down" : PACKAGE_UUID, "source", source,
            "manifestItem", Map.of("itemId", itemId, "itemUuid", itemUuid, "itemType", itemType));
    }

    private static String detail(JsonNode reply) {
        // Asserts the reply failed before returning its detail, so an unexpected success breaks
        // the test here.
        assertThat(reply.get("status").asText()).isEqualTo("FAILED");
        return reply.get("detail").asText();
    }

    private static List<String> manifest(JsonNode reply) {
        // When status is not SUCCESS, the failure message shows the reply's detail; otherwise each
        // manifest item is rendered as itemId/itemType in reply order.
        assertThat(reply.get("status").asText()).as(String.valueOf(reply.get("detail"))).isEqualTo("SUCCESS");
        List<String> items = new ArrayList<>();
        reply.at("/manifest/manifestItems").forEach(item -> items.add(item.get("itemId").asText() + "/"
            + item.get("itemType").asText()));
        return items;
    }

    private Object read(byte[] xml) {
        // Returns Object, so callers cast to the model type they expect from that entry.
        return jaxb2Unmarshaller.unmarshal(new StreamSource(new ByteArrayInputStream(xml)));
    }

    private static Map<String, byte[]> unzip(String itemUuid) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        // Reads every entry of the zip kept under itemUuid into a map by entry name; readAllBytes
        // stops at the end of the current entry.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(UPLOADS.get(itemUuid)))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }
}
