/*
 * Sends each content-service command (provisionItem, exportItem, createPackage) as a JSON message
 * through Spring Cloud Stream's test binder, reads the reply from its reply destination, and then
 * inspects through RepositoryFactory the repositories the service built. A JDK HttpServer on a
 * free localhost port answers the service's HTTP calls. It serves downloads from ITEMS and cuts
 * multipart uploads out into UPLOADS along with their Authorization header, so an exported zip can
 * be fed back as a new package item. The server and a temp directory are created during class
 * initialization, and settings hands their port and paths to Spring before the context starts.
 * Tests share the static maps and the repository store, so each test uses its own package uuids,
 * and checks on the shared repository only look for the items that test added.
 */
package com.galdalor.portal.contentservices;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdalor.portal.contentservices.importexport.domain.ContentItems;
import com.galdalor.portal.contentservices.repository.protocol.cmis.impl.RepositoryFactory;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Each command of the content services through the binder, with the Provisioning service played by a local HTTP server.
 */
@SpringBootTest(classes = ContentServicesApplication.class, properties = ContentServicesApplication.CONFIG_NAME)
@Import(TestChannelBinderConfiguration.class)
class ContentServicesProvisioningTest {

    /**
     * Created at class load. settings points the repository root at its "repositories" subfolder
     * and the service's temp files at "tmp". A failure to create the folder surfaces as an
     * IllegalStateException that stops class initialization.
     */
    private static final Path STORE = tempDir();
    /** Package items served by the Provisioning service, and the items uploaded to it, by "package/item". */
    private static final Map<String, byte[]> ITEMS = new ConcurrentHashMap<>();
    /**
     * Keyed by the package uuid and the export's itemUuid taken from the PUT path, e.g. "p5/u1".
     * It holds only the bytes of the "file" part.
     */
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    /**
     * Authorization header of each upload, stored under the same key, so a test can check that the
     * export forwarded a bearer token.
     */
    private static final Map<String, String> UPLOAD_AUTH = new ConcurrentHashMap<>();
    /**
     * Bound and started while the class initializes, so its port exists by the time settings is
     * read.
     */
    private static final HttpServer PROVISIONING = provisioningService();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private InputDestination input;
    @Autowired
    private OutputDestination output;
    @Autowired
    private RepositoryFactory repositoryFactory;
    /**
     * The secret the application itself is configured with; auth signs tokens with it so that the
     * service accepts them.
     */
    @Value("${contentservices.jwt.secret}")
    private String secret;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("contentservices.store.root", () -> STORE.resolve("repositories").toString());
        registry.add("contentservices.filesystem.temp-dir", () -> STORE.resolve("tmp").toString());
        registry.add("contentservices.registry.provisioning-url",
            () -> "http://localhost:" + PROVISIONING.getAddress().getPort());
    }

    @Test
    void provisionRepositoryImportsExperienceRepositoryByItsRepositoryXmlElseTheSharedOne() throws Exception {
        // The item must be in ITEMS before the command is sent, because the service downloads
        // p1/i1 from the server while handling it.
        ITEMS.put("p1/i1", repositoryZip("r", "demo"));
        Message<byte[]> reply = send("provisionItem", provisionItem("p1", "i1", "repository", null), auth(secret),
            "c-1");
        assertThat(json(reply).get("status").asText()).isEqualTo("SUCCESS");
        // The correlation id set on the command message is copied onto the reply.
        assertThat(reply.getHeaders()).containsEntry("correlation-id", "c-1");
        assertThat(documents("demo")).containsOnly(entry("r-article", "/generated-content/article.xml"),
            entry("r-image", "/generated-content/image.png"), entry("r-other", "/other/note.txt"));

        // Without repository.xml, the same kind of import lands in the shared repository.
        ITEMS.put("p1/i2", repositoryZip("s", null));
        assertThat(status(send("provisionItem", provisionItem("p1", "i2", "repository", null)))).isEqualTo("SUCCESS");
        assertThat(documents(RepositoryFactory.SHARED_REPOSITORY)).contains(entry("s-image",
            "/generated-content/image.png"));
    }

    @Test
    void provisionRepositoryTemplateImportsCopyNamedAfterDestination() throws Exception {
        ITEMS.put("p2/t1", repositoryZip("t", "template"));
        // The id in the template's repository.xml is not used. The copy takes the last segment of
        // the destination path ("portal:/portals/copy" gives "copy"), and a destination with no
        // path ("bare") becomes the id as it stands.
        assertThat(status(send("provisionItem", provisionItem("p2", "t1", "repositoryTemplate",
            "portal:/portals/copy")))).isEqualTo("SUCCESS");
        assertThat(status(send("provisionItem", provisionItem("p2", "t1", "repositoryTemplate", "bare"))))
            .isEqualTo("SUCCESS");

        // The copy keeps every path but gets ids of its own, so the template ids "t-article" and
        // "t-image" do not appear.
        ContentItems copy = repositoryFactory.getRepositoryService("copy").readModel();
        assertThat(copy.getItems()).extracting(ContentItems.Item::getPath).containsExactlyInAnyOrder(
            "/generated-content/article.xml", "/generated-content/image.png", "/other/note.txt");
        assertThat(copy.getItems()).extracting(ContentItems.Item::getId).doesNotContain("t-article", "t-image");
        // Takes the article to be the first item read back, as it is first in model.xml.
        ContentItems.Item article = copy.getItems().get(0);
        // Both of the article's targets must be ids of items in the copy, showing the references
        // were rewritten to the new ids.
        assertThat(article.getTargets()).hasSize(2).allMatch(id -> copy.getItems().stream()
            .anyMatch(item -> item.getId().equals(id)));
        assertThat(documents("bare")).hasSize(3);

        // For a template, a destination made only of whitespace counts as missing.
        JsonNode blank = json(send("provisionItem", provisionItem("p2", "t1", "repositoryTemplate", " ")));
        assertThat(blank.get("status").asText()).isEqualTo("FAILED");
        assertThat(blank.get("detail").asText()).startsWith("Destination is mandatory");
    }

    @Test
    void provisionContentItemImportsIntoRepositoryXmlElseDestinationElseShared() throws Exception {
        ITEMS.put("p3/c1", repositoryZip("c", "named"));
        // repository.xml names "named", which wins over the destination "site"; the check below
        // shows that no "site" repository is created at all.
        assertThat(status(send("provisionItem", provisionItem("p3", "c1", "contentItem", "site")))).isEqualTo("SUCCESS");
        assertThat(documents("named")).hasSize(3);
        assertThat(repositoryFactory.getRepositoryServices()).noneMatch(r -> r.getRepositoryId().equals("site"));

        ITEMS.put("p3/c2", repositoryZip("d", null));
        // With no repository.xml, the destination decides the repository.
        assertThat(status(send("provisionItem", provisionItem("p3", "c2", "contentItem", "site")))).isEqualTo("SUCCESS");
        assertThat(documents("site")).containsKeys("d-article", "d-image", "d-other");

        ITEMS.put("p3/c3", repositoryZip("e", null));
        // With neither repository.xml nor a destination, the items go to the shared repository.
        assertThat(status(send("provisionItem", provisionItem("p3", "c3", "contentItem", null)))).isEqualTo("SUCCESS");
        assertThat(documents(RepositoryFactory.SHARED_REPOSITORY)).containsKeys("e-article", "e-image");

        // The zip's only entry is a content file, with neither model.xml nor package.xml.
        ITEMS.put("p3/c4", zip(Map.of("content/a.txt", "no model")));
        JsonNode noModel = json(send("provisionItem", provisionItem("p3", "c4", "contentItem", null)));
        assertThat(noModel.get("detail").asText()).contains("Neither model.xml nor package.xml");
    }

    @Test
    void createPackageNamesTheRepositoryOrFailsForAnUnknownOne() throws Exception {
        // The reply to createPackage comes on "updatePackageReply" (see send). For the repository
        // type, the manifest is named "repository" and its first item has id "contentRepository".
        JsonNode reply = json(send("createPackage", createPackage("p4", RepositoryFactory.SHARED_REPOSITORY,
            "repository")));
        assertThat(reply.get("status").asText()).isEqualTo("SUCCESS");
        assertThat(reply.at("/manifest/name").asText()).isEqualTo("repository");
        assertThat(reply.at("/manifest/manifestItems/0/itemId").asText()).isEqualTo("contentRepository");
        assertThat(reply.at("/manifest/manifestItems/0/itemType").asText()).isEqualTo("repository");

        // An id with no repository behind it fails, and the detail wraps the lookup's message.
        JsonNode unknown = json(send("createPackage", createPackage("p4", "nope", "repository")));
        assertThat(unknown.get("status").asText()).isEqualTo("FAILED");
        assertThat(unknown.get("detail").asText())
            .isEqualTo("Failed to create export package: Could not find repository with given id: nope");
    }

    @Test
    void exportedRepositoryAndContentItemUploadAndImportAgain() throws Exception {
        ITEMS.put("p5/i1", repositoryZip("x", "round"));
        assertThat(status(send("provisionItem", provisionItem("p5", "i1", "repository", null)))).isEqualTo("SUCCESS");
        Map<String, String> original = documents("round");

        // A whole repository is exported under the item id "experienceRepository-" followed by its
        // id. The service uploads the zip to the server under "p5/u1".
        JsonNode exported = json(send("exportItem", exportItem("p5", "experienceRepository-round", "u1",
            "repository")));
        assertThat(exported.get("status").asText()).isEqualTo("SUCCESS");
        assertThat(exported.get("itemUuid").asText()).isEqualTo("u1");
        // The forwarded token's compact form starts with "ey", the base64url encoding of the
        // header's opening {".
        assertThat(UPLOAD_AUTH.get("p5/u1")).startsWith("Bearer ey");
        // Deleting the repository folder makes the re-import rebuild it from the uploaded zip
        // alone.
        FileUtils.deleteDirectory(repositoryFactory.getRepositoryService("round").getFolder().toFile());
        ITEMS.put("p6/i1", UPLOADS.get("p5/u1"));
        assertThat(status(send("provisionItem", provisionItem("p6", "i1", "repository", null)))).isEqualTo("SUCCESS");
        // The model, and the article's text "article x" set by repositoryZip, come back unchanged.
        assertThat(documents("round")).isEqualTo(original);
        assertThat(Files.readString(repositoryFactory.getRepositoryService("round")
            .contentFile("/generated-content/article.xml"))).isEqualTo("article x");

        // The article and the image it refers to; the note it refers to is outside the generated content.
        assertThat(status(send("exportItem", exportItem("p5", "x-article", "u2", "contentItem"))))
            .isEqualTo("SUCCESS");
        // Deleted again, so that only what the content-item export carried can reappear.
        FileUtils.deleteDirectory(repositoryFactory.getRepositoryService("round").getFolder().toFile());
        ITEMS.put("p6/i2", UPLOADS.get("p5/u2"));
        // The items are read back into "round", not into the destination "elsewhere".
        assertThat(status(send("provisionItem", provisionItem("p6", "i2", "contentItem", "elsewhere"))))
            .isEqualTo("SUCCESS");
        assertThat(documents("round")).containsOnly(entry("x-article", "/generated-content/article.xml"),
            entry("x-image", "/generated-content/image.png"));
    }

    @Test
    void unknownTypesMissingItemsAndBadAuthFail() throws Exception {
        // Each command reports an unknown item type with its own message.
        JsonNode unknownImport = json(send("provisionItem", provisionItem("p7", "i1", "widget", null)));
        assertThat(unknownImport.get("detail").asText()).isEqualTo("No handler for item type widget");
        assertThat(json(send("exportItem", exportItem("p7", "x", "u", "widget"))).get("detail").asText())
            .isEqualTo("Unsupported export item type");
        assertThat(json(send("createPackage", createPackage("p7", "x", "widget"))).get("detail").asText())
            .isEqualTo("Failed to create export package: Unsupported export package type");

        // The server answers 404 for a key absent from ITEMS, and the service reports this as an
        // I/O error while downloading.
        assertThat(status(send("provisionItem", provisionItem("p7", "missing", "repository", null))))
            .isEqualTo("FAILED");
        assertThat(json(send("provisionItem", provisionItem("p7", "missing", "contentItem", null))).get("detail")
            .asText()).startsWith("I/O error downloading item zip");
        assertThat(json(send("exportItem", exportItem("p7", "nope", "u", "repository"))).get("detail").asText())
            .startsWith("Could not export repository nope");
        assertThat(json(send("exportItem", exportItem("p7", "unknown-id", "u", "contentItem"))).get("detail")
            .asText()).isEqualTo("Error during fetching item by id: unknown-id");

        // A valid package item, so the failures below come from the auth header alone.
        ITEMS.put("p7/i1", repositoryZip("y", "guarded"));
        String command = provisionItem("p7", "i1", "repository", null);
        // Sends no auth header at all, because send passes null and MessageBuilder drops a header
        // set to null.
        assertThat(status(send("provisionItem", command, null, null))).isEqualTo("FAILED");
        // A Basic header is reported as invalid rather than as a parse error.
        assertThat(json(send("provisionItem", command, "Basic abc", null)).get("detail").asText())
            .isEqualTo("Forwarded SSO header is invalid");
        // A well-formed token signed with another secret. The secret is longer than 32 characters
        // because MACSigner refuses HS256 keys under 256 bits, so signing succeeds here and only
        // the service's check rejects the token.
        assertThat(json(send("provisionItem", command, auth("another-secret-of-at-least-32-characters"), null))
            .get("detail").asText()).isEqualTo("Error parsing forwarded SSO header");
        // "Bearer x" is not a JWT, so export and package creation are refused as well.
        assertThat(json(send("exportItem", exportItem("p7", "guarded", "u", "repository"), "Bearer x", null))
            .get("status").asText()).isEqualTo("FAILED");
        assertThat(json(send("createPackage", createPackage("p7", "guarded", "repository"), "Bearer x", null))
            .get("status").asText()).isEqualTo("FAILED");
        // None of these calls imported p7/i1, since no "guarded" repository exists.
        assertThat(repositoryFactory.getRepositoryServices()).noneMatch(r -> r.getRepositoryId().equals("guarded"));
    }

    /**
     * Sends with a valid token and no correlation id.
     */
    private Message<byte[]> send(String destination, String command) throws Exception {
        return send(destination, command, auth(secret), null);
    }

    private Message<byte[]> send(String destination, String command, String auth, String correlationId) {
        // A null auth or correlation id leaves that header off instead of setting it.
        input.send(MessageBuilder.withPayload(command.getBytes(StandardCharsets.UTF_8)).setHeader("auth", auth)
            .setHeader("correlation-id", correlationId).build(), destination);
        // Replies come on the destination plus "Reply", except for createPackage, whose replies go
        // to "updatePackageReply".
        String replies = destination.equals("createPackage") ? "updatePackageReply" : destination + "Reply";
        // Waits up to five seconds. If no reply arrives, the result is null, and the json() call
        // on it then throws a NullPointerException.
        return output.receive(5000, replies);
    }

    private static String status(Message<byte[]> reply) throws IOException {
        return json(reply).get("status").asText();
    }

    private static JsonNode json(Message<byte[]> reply) throws IOException {
        return MAPPER.readTree(reply.getPayload());
    }

    /**
     * Maps each item id to its path; a duplicate id would make Collectors.toMap throw an
     * IllegalStateException.
     */
    private Map<String, String> documents(String repositoryId) {
        return repositoryFactory.getRepositoryService(repositoryId).readModel().getItems().stream()
            .collect(Collectors.toMap(ContentItems.Item::getId, ContentItems.Item::getPath));
    }

    private static String provisionItem(String packageUuid, String itemUuid, String type, String destination) {
        // Values are pasted in without escaping, and destination is written as JSON null or as a
        // quoted string. For example, ("p1", "i1", "repository", null) gives
        // {"packageUuid":"p1","destination":null,"provisionedItem":{"itemUuid":"i1","itemType":"repository"}}.
        return String.format("{\"packageUuid\":\"%s\",\"destination\":%s,"
            + "\"provisionedItem\":{\"itemUuid\":\"%s\",\"itemType\":\"%s\"}}", packageUuid,
            destination == null ? "null" : '"' + destination + '"', itemUuid, type);
    }

    private static String exportItem(String packageUuid, String itemId, String itemUuid, String type)
        throws IOException {
        // Map.of rejects null values, so every argument must be non-null; the source is always
        // "test".
        return MAPPER.writeValueAsString(Map.of("packageUuid", packageUuid, "source", "test",
            "manifestItem", Map.of("itemId", itemId, "itemUuid", itemUuid, "itemType", type)));
    }

    private static String createPackage(String packageUuid, String itemName, String type) throws IOException {
        // portalName is always "demo".
        return MAPPER.writeValueAsString(Map.of("packageUuid", packageUuid, "portalName", "demo",
            "itemName", itemName, "itemType", type));
    }

    private static String auth(String secret) throws Exception {
        // An HS256 token for subject "admin" that expires 60 seconds after it is built. MACSigner
        // throws for a secret shorter than 32 bytes.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().subject("admin")
            .expirationTime(new Date(System.currentTimeMillis() + 60_000)).build());
        jwt.sign(new MACSigner(secret));
        // Used as the "auth" header value: "Bearer " followed by the compact
        // header.payload.signature form.
        return "Bearer " + jwt.serialize();
    }

    /**
     * A package of three documents, ids prefixed: an article referring to an image and to a note outside the
     * generated content; with a repository.xml when a repository is named.
     */
    private static byte[] repositoryZip(String prefix, String repositoryId) throws IOException {
        // Copied into a HashMap because Map.of is immutable and repository.xml may be added. In
        // model.xml, targets lists the article's references separated by spaces. Each content file
        // sits under "content/" at its item's path and holds its kind plus the prefix, e.g.
        // "article x".
        Map<String, String> entries = new java.util.HashMap<>(Map.of("model.xml", "<contentItems>"
            + "<item id=\"" + prefix + "-article\" path=\"/generated-content/article.xml\" targets=\"" + prefix
            + "-image " + prefix + "-other\"/>"
            + "<item id=\"" + prefix + "-image\" path=\"/generated-content/image.png\"/>"
            + "<item id=\"" + prefix + "-other\" path=\"/other/note.txt\"/></contentItems>",
            "content/generated-content/article.xml", "article " + prefix,
            "content/generated-content/image.png", "image " + prefix,
            "content/other/note.txt", "note " + prefix));
        // With a null repositoryId, no repository.xml is written.
        if (repositoryId != null) {
            entries.put("repository.xml", "<repositories><repository><repositoryId>" + repositoryId
                + "</repositoryId></repository></repositories>");
        }
        return zip(entries);
    }

    private static byte[] zip(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream before toByteArray writes the zip's central directory;
        // without that step the bytes are not a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries follow HashMap iteration order, which is unspecified.
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("contentservices-test");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves GET /importing/packages/{package}/items/{item} from ITEMS and keeps the part "file" of
     * PUT /exporting/packages/{package}/items/{item} in UPLOADS.
     */
    private static HttpServer provisioningService() {
        try {
            // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                // "/importing/packages/p1/items/i1" splits into "", "importing", "packages", "p1",
                // "items", "i1", so indexes 3 and 5 give the key "p1/i1". A shorter path throws
                // ArrayIndexOutOfBoundsException inside the handler.
                String[] path = exchange.getRequestURI().getPath().split("/");
                String key = path[3] + "/" + path[5];
                byte[] body = exchange.getRequestBody().readAllBytes();
                // Every method other than PUT is handled as a download.
                if ("PUT".equals(exchange.getRequestMethod())) {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    // From "multipart/form-data; boundary=abc" this gives "--abc", the delimiter
                    // line between parts.
                    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
                    // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte
                    // offsets in body and the binary zip can be cut out exactly.
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    // The file's bytes start after the blank line that ends the headers of the
                    // part named "file".
                    int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
                    // The bytes end at the CRLF before the next boundary line.
                    UPLOADS.put(key, Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start)));
                    UPLOAD_AUTH.put(key, exchange.getRequestHeaders().getFirst("Authorization"));
                    // A length of -1 sends no response body.
                    exchange.sendResponseHeaders(200, -1);
                } else if (ITEMS.containsKey(key)) {
                    exchange.sendResponseHeaders(200, ITEMS.get(key).length);
                    exchange.getResponseBody().write(ITEMS.get(key));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                // Closing the exchange ends the response, and each branch above relies on it.
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
