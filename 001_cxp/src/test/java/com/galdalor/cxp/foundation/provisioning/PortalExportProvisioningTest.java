package com.galdalor.cxp.foundation.provisioning;

import static com.galdalor.portal.foundation.business.service.impl.ItemStore.SERVER_CONTEXT;
import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.portal.PortalApplication;
import com.galdalor.cxp.portal.service.composition.LinkManagementService;
import com.galdalor.cxp.portal.service.importing.ImportExperienceCatalogItemBusinessService;
import com.galdalor.cxp.portal.service.importing.ImportItemBusinessService;
import com.galdalor.cxp.portal.service.importing.ImportLinkBusinessService;
import com.galdalor.portal.foundation.business.process.CatalogItemImportBusinessProcess;
import com.galdalor.portal.foundation.business.process.ImportBusinessProcess;
import com.galdalor.portal.foundation.business.process.helper.ImportExportHelper;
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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The portal's create-package and export-item jobs through the binder, with the Provisioning service played by a
 * local HTTP server.
 */
@SpringBootTest(classes = PortalApplication.class, properties = "spring.config.name=portal")
@Import(TestChannelBinderConfiguration.class)
class PortalExportProvisioningTest {

    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final HttpServer PROVISIONING = provisioningService();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    // TEMP until portal-import lands
    @MockBean
    private ImportItemBusinessService importItemBusinessService;
    @MockBean
    private ImportLinkBusinessService importLinkBusinessService;
    @MockBean
    private ImportExperienceCatalogItemBusinessService importExperienceCatalogItemBusinessService;
    @MockBean
    private LinkManagementService linkManagementService;
    @MockBean
    private ImportBusinessProcess importBusinessProcess;
    @MockBean
    private ImportExportHelper importExportHelper;
    @MockBean
    private CatalogItemImportBusinessProcess catalogItemImportBusinessProcess;
    // end TEMP

    @Autowired
    private InputDestination input;
    @Autowired
    private OutputDestination output;
    @Autowired
    private ItemStore store;
    @Autowired
    private GroupBusinessService groupBusinessService;
    @Autowired
    private Jaxb2Marshaller jaxb2Unmarshaller;
    @Value("${portal.jwt.secret}")
    private String secret;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws IOException {
        registry.add("portal.provisioning.url", () -> "http://localhost:" + PROVISIONING.getAddress().getPort());
        registry.add("portal.temp-dir", Files.createTempDirectory("portal-export-test")::toString);
    }

    @Test
    void pageLinkManifestListsContentPageLinkChildrenAndTree() throws Exception {
        portal("pl");
        JsonNode reply = createPackage("pl", "home-link", "pageLink", null);
        assertThat(reply.get("status").asText()).isEqualTo("SUCCESS");
        assertThat(manifest(reply)).containsExactly("doc1/contentItem", "home/page", "home-link/link",
            "main/container", "banner/widget", "home/itemWithChildren");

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
        JsonNode bundle = createPackage("eb", null, "experienceBundle",
            Map.of("includeGroups", "true", "includeSharedContent", "true"));
        assertThat(manifest(bundle)).containsExactly("groups/groups", "contentRepository/repository",
            "eb/experienceBundle", "experienceRepository-eb-repo/repository");
        assertThat(manifest(createPackage("eb", null, "experienceBundle", null))).containsExactly(
            "eb/experienceBundle", "experienceRepository-eb-repo/repository");

        JsonNode template = createPackage("ignored", null, "experienceBundleTemplate",
            Map.of("uri", "portal:/portals/eb"));
        assertThat(template.at("/manifest/name").asText()).isEqualTo("experienceBundleTemplate");
        assertThat(manifest(template)).containsExactly("eb/experienceBundleTemplate",
            "experienceRepository-eb-repo/repositoryTemplate");
    }

    @Test
    void groupsAndCatalogManifests() throws Exception {
        portal("cat");
        assertThat(manifest(createPackage("cat", null, "groups", null))).containsExactly("groups/groups");
        assertThat(manifest(createPackage("cat", null, "experienceCatalog", null)))
            .containsExactly("catalogWidget/experienceCatalogItem");

        String command = MAPPER.writeValueAsString(Map.of("packageUuid", "p1", "portalName", "cat",
            "itemType", "experienceCatalogItem", "fieldFilters", List.of(Map.of("field", "name",
                "comparisonParameter", "EQUALS", "value", "catalogWidget"))));
        assertThat(manifest(json(send("provisioningCreatePackageCommand", command, auth()))))
            .containsExactly("catalogWidget/experienceCatalogItem");
    }

    @Test
    void createPackageFailures() throws Exception {
        portal("cpf");
        assertThat(detail(createPackage("nope", null, "experienceBundle", null)))
            .isEqualTo("Failed to create export package: Portal with name `nope` was not found");
        assertThat(detail(createPackage("cpf", "nope", "pageLink", null))).startsWith(
            "Failed to create export package: Error during fetching portal item");
        Link broken = new Link();
        broken.setName("broken");
        broken.setItemRef("no-such-page");
        store.save("cpf", broken);
        assertThat(detail(createPackage("cpf", "broken", "pageLink", null))).contains("No page with uuid no-such-page");
        Widget banner = (Widget) store.get("cpf", "banner");
        banner.getPropertyDefinitions().put("content", new ItemProperty("content", PropertyType.CONTENT_REF,
            "cs:elsewhere:doc2"));
        store.save("cpf", banner);
        assertThat(detail(createPackage("cpf", "home-link", "pageLink", null)))
            .startsWith("Failed to create export package: Resource is missing in ContentServices");
        assertThat(detail(createPackage("nope", null, "experienceCatalog", null))).contains("nope");
        assertThat(detail(createPackage("cpf", null, "experienceCatalogItem", null)))
            .endsWith("field 'fieldFilters' is either missing or empty");
        assertThat(detail(createPackage("cpf", null, "widget", null)))
            .isEqualTo("Failed to create export package: No handler for item type widget");

        String command = command("cpf", null, "groups", null);
        assertThat(detail(json(send("provisioningCreatePackageCommand", command, " "))))
            .endsWith("Authentication header is missing");
        assertThat(detail(json(send("provisioningCreatePackageCommand", command, "Bearer x"))))
            .isEqualTo("Error parsing forwarded SSO header");
    }

    @Test
    void exportedItemsUploadTheirModelAndRights() throws Exception {
        portal("ex");
        assertThat(exportItem("ex", "home", "page", "u1").get("status").asText()).isEqualTo("SUCCESS");
        Map<String, byte[]> page = unzip(UPLOADS.get("p1/u1"));
        Page home = (Page) read(page.get("model.xml"));
        assertThat(home.getChildren()).extracting(Item::getName).containsExactly("main");
        assertThat(((Container) home.getChildren().get(0)).getChildren()).extracting(Item::getName)
            .containsExactly("banner");
        Rights rights = (Rights) read(page.get("rights.xml"));
        assertThat(rights).singleElement().isInstanceOf(ItemRight.class).hasFieldOrPropertyWithValue("sid", "editors")
            .hasFieldOrPropertyWithValue("name", "home").hasFieldOrPropertyWithValue("contextItemName", "ex");

        assertThat(exportItem("ex", "banner", "widget", "u2").get("status").asText()).isEqualTo("SUCCESS");
        assertThat(unzip(UPLOADS.get("p1/u2"))).containsOnlyKeys("model.xml");

        assertThat(exportItem("ex", "home-link", "link", "u3").get("itemUuid").asText()).isEqualTo("u3");
        Link link = (Link) read(unzip(UPLOADS.get("p1/u3")).get("model.xml"));
        assertThat(link.getItemRef()).isEqualTo(store.get("ex", "home").getUuid());

        assertThat(exportItem("ex", "home", "itemWithChildren", "u4").get("status").asText()).isEqualTo("SUCCESS");
        JsonNode tree = MAPPER.readTree(unzip(UPLOADS.get("p1/u4")).get("model.json"));
        assertThat(tree.get("itemName").asText()).isEqualTo("home");
        assertThat(tree.findValuesAsText("itemName")).containsExactly("home", "main", "banner");
    }

    @Test
    void exportedExperienceBundleHoldsPortalItemsRepositoriesAndRights() throws Exception {
        portal("bx");
        assertThat(exportItem("bx", "bx", "experienceBundle", "b1").get("status").asText()).isEqualTo("SUCCESS");
        ExportBundle bundle = (ExportBundle) read(unzip(UPLOADS.get("p1/b1")).get("model.xml"));
        assertThat(bundle.getPortal().getName()).isEqualTo("bx");
        assertThat(bundle.getItems()).extracting(Item::getName)
            .containsExactly("master", "home", "home-link", "catalogWidget");
        assertThat(((Page) bundle.getItems().get(1)).getChildren()).extracting(Item::getName).containsExactly("main");
        assertThat(bundle.getContentRepositories()).extracting(ContentRepository::getRepositoryId)
            .containsExactly("bx-repo");
        assertThat(bundle.getRights()).extracting(right -> ((ItemRight) right).getName() + "@"
            + ((ItemRight) right).getContextItemName()).containsExactly("bx@" + SERVER_CONTEXT, "home@bx");
    }

    @Test
    void groupsExportFailsWithoutGroupsThenUploadsThem() throws Exception {
        assertThat(exportItem("any", "groups", "groups", "g1").get("detail").asText())
            .isEqualTo("There are no User Groups found");
        Group editors = new Group();
        editors.setName("editors");
        groupBusinessService.createGroup(editors);
        assertThat(exportItem("any", "groups", "groups", "g2").get("status").asText()).isEqualTo("SUCCESS");
        Groups groups = (Groups) read(unzip(UPLOADS.get("p1/g2")).get("model.xml"));
        assertThat(groups.getGroups()).extracting(Group::getName).containsExactly("editors");
    }

    @Test
    void exportFailures() throws Exception {
        portal("xf");
        assertThat(exportItem("xf", "nope", "page", "f1").get("detail").asText())
            .isEqualTo("Error during fetching item Item 'nope' not found in 'xf'");
        assertThat(exportItem("xf", "home", "link", "f2").get("detail").asText())
            .startsWith("Error during fetching item Link 'home' not found");
        assertThat(exportItem("xf", "home", "unknown", "f3").get("detail").asText())
            .isEqualTo("No registered handler for type: unknown");
        assertThat(exportItem("xf", "home", "page", "down").get("detail").asText())
            .startsWith("Export package to provisioning failed");
        String command = exportCommand("xf", "home", "page", "f4");
        assertThat(json(send("provisioningExportItemCommand", command, null)).get("status").asText())
            .isEqualTo("FAILED");
        assertThat(json(send("provisioningExportItemCommand", command, "Basic x")).get("detail").asText())
            .isEqualTo("Forwarded SSO header is invalid");
        assertThat(UPLOADS).doesNotContainKeys("p1/f1", "p1/f4");
    }

    /**
     * A portal with a repository, a master page, a page whose manageable area holds a widget referring to a document
     * of that repository, a link to the page, a catalog widget, and rights on the portal and the page; the shared
     * repository under the server context.
     */
    private void portal(String name) throws Exception {
        Portal portal = new Portal();
        portal.setName(name);
        store.save(SERVER_CONTEXT, portal);
        store.setRights(SERVER_CONTEXT, name, List.of(new Right("admins", SecurityProfile.ADMIN)));
        store.save(SERVER_CONTEXT, repository("shared", "contentRepository"));
        store.save(name, repository("repo", name + "-repo"));

        Page master = page("master", container("header", false, widget("logo", null)));
        master.setMasterPage(true);
        master.setState(State.ASSIGNED);
        store.save(name, master);
        Page home = page("home", container("main", true, widget("banner", "cs:" + name + "-repo:doc1")));
        String homeUuid = store.save(name, home).getUuid();
        store.setRights(name, "home", List.of(new Right("editors", SecurityProfile.CONTRIBUTOR)));
        Link link = new Link();
        link.setName("home-link");
        link.setItemRef(homeUuid);
        store.save(name, link);
        Widget catalogWidget = widget("catalogWidget", null);
        catalogWidget.setState(State.ASSIGNED);
        store.save(name, catalogWidget);
    }

    private static ContentRepository repository(String name, String repositoryId) {
        ContentRepository repository = new ContentRepository();
        repository.setName(name);
        repository.setRepositoryId(repositoryId);
        repository.setState(State.DEPLOYED);
        return repository;
    }

    private static Page page(String name, Item child) {
        Page page = new Page();
        page.setName(name);
        page.getChildren().add(child);
        return page;
    }

    private static Container container(String name, boolean manageableArea, Item child) {
        Container container = new Container();
        container.setName(name);
        container.setManageableArea(manageableArea);
        container.getChildren().add(child);
        return container;
    }

    private static Widget widget(String name, String contentRef) {
        Widget widget = new Widget();
        widget.setName(name);
        if (contentRef != null) {
            widget.getPropertyDefinitions().put("content", new ItemProperty("content", PropertyType.CONTENT_REF,
                contentRef));
        }
        return widget;
    }

    private JsonNode createPackage(String portalName, String itemName, String itemType,
                                   Map<String, String> properties) throws Exception {
        return json(send("provisioningCreatePackageCommand", command(portalName, itemName, itemType, properties),
            auth()));
    }

    private static String command(String portalName, String itemName, String itemType,
                                  Map<String, String> properties) throws IOException {
        Map<String, Object> command = new HashMap<>(Map.of("packageUuid", "p1", "portalName", portalName,
            "itemType", itemType));
        command.put("itemName", itemName);
        command.put("properties", properties);
        return MAPPER.writeValueAsString(command);
    }

    private JsonNode exportItem(String source, String itemId, String itemType, String itemUuid) throws Exception {
        return json(send("provisioningExportItemCommand", exportCommand(source, itemId, itemType, itemUuid), auth()));
    }

    private static String exportCommand(String source, String itemId, String itemType, String itemUuid)
        throws IOException {
        String packageUuid = "down".equals(itemUuid) ? "down" : "p1";
        return MAPPER.writeValueAsString(Map.of("packageUuid", packageUuid, "source", source,
            "manifestItem", Map.of("itemId", itemId, "itemUuid", itemUuid, "itemType", itemType)));
    }

    private Message<byte[]> send(String destination, String command, String auth) {
        input.send(MessageBuilder.withPayload(command.getBytes(StandardCharsets.UTF_8)).setHeader("auth", auth)
            .build(), destination);
        String replies = destination.equals("provisioningCreatePackageCommand") ? "provisioningUpdatePackageReply"
            : "provisioningExportItemReply";
        return output.receive(5000, replies);
    }

    private static JsonNode json(Message<byte[]> reply) throws IOException {
        return MAPPER.readTree(reply.getPayload());
    }

    private static String detail(JsonNode reply) {
        assertThat(reply.get("status").asText()).isEqualTo("FAILED");
        return reply.get("detail").asText();
    }

    private static List<String> manifest(JsonNode reply) {
        assertThat(reply.get("status").asText()).as(String.valueOf(reply.get("detail"))).isEqualTo("SUCCESS");
        List<String> items = new java.util.ArrayList<>();
        reply.at("/manifest/manifestItems").forEach(item -> items.add(item.get("itemId").asText() + "/"
            + item.get("itemType").asText()));
        return items;
    }

    private Object read(byte[] xml) {
        return jaxb2Unmarshaller.unmarshal(new StreamSource(new ByteArrayInputStream(xml)));
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    private String auth() throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().subject("admin")
            .expirationTime(new Date(System.currentTimeMillis() + 60_000)).build());
        jwt.sign(new MACSigner(secret));
        return "Bearer " + jwt.serialize();
    }

    /**
     * Keeps the part "file" of PUT /exporting/packages/{package}/items/{item} in UPLOADS by "package/item"; package
     * "down" is answered 503.
     */
    private static HttpServer provisioningService() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/exporting/packages/", exchange -> {
                String[] path = exchange.getRequestURI().getPath().split("/");
                byte[] body = exchange.getRequestBody().readAllBytes();
                if ("down".equals(path[3])) {
                    exchange.sendResponseHeaders(503, -1);
                } else {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
                    UPLOADS.put(path[3] + "/" + path[5],
                        Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start)));
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
