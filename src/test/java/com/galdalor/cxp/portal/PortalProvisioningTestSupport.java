package com.galdalor.cxp.portal;

import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItem;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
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
 * Runs the portal service ({@link PortalApplication} with {@code spring.config.name=portal}) on Spring Cloud Stream's
 * test binder, with a local HTTP server standing in for the Provisioning service ({@link #PROVISIONING}, whose URL
 * is {@code portal.provisioning.url}).
 * <ul>
 *     <li>Package item: {@code zip("model.xml", page, "rights.xml", rights)} builds a zip (a String entry is written
 *     as it is, any other object with the {@code jaxb2Unmarshaller}); {@code serve(zip)} serves it at
 *     {@code /importing/packages/{PACKAGE_UUID}/items/{itemUuid}} and returns the item uuid.</li>
 *     <li>Send a command: {@code send(ProvisioningBindings.INPUT_IMPORT_ITEM, command, bearer())}; the last argument
 *     is the {@code auth} header, left out when null.</li>
 *     <li>Read the reply: {@code receive(ProvisioningBindings.OUTPUT_IMPORT_ITEM_REPLY, ProvisionItemReply.class)}
 *     waits up to five seconds and fails without one.</li>
 *     <li>{@code importItem(type, destination, zip)} does all three for an import.</li>
 *     <li>Other paths of the Provisioning service: add a context to {@link #PROVISIONING}.</li>
 * </ul>
 * The context, and so its item store, is shared by the test classes: give each test its own item names.
 */
@SpringBootTest(classes = PortalApplication.class, properties = "spring.config.name=portal")
@Import(TestChannelBinderConfiguration.class)
public abstract class PortalProvisioningTestSupport {

    protected static final String PACKAGE_UUID = "package-1";
    protected static final Map<String, byte[]> PACKAGE_ITEMS = new ConcurrentHashMap<>();
    protected static final HttpServer PROVISIONING = startProvisioning();

    @Autowired
    protected InputDestination input;
    @Autowired
    protected OutputDestination output;
    @Autowired
    protected ObjectMapper mapper;
    @Autowired
    protected Jaxb2Marshaller jaxb2Unmarshaller;
    @Value("${portal.jwt.secret}")
    private String secret;

    @DynamicPropertySource
    static void provisioningUrl(DynamicPropertyRegistry registry) {
        registry.add("portal.provisioning.url",
            () -> "http://localhost:" + PROVISIONING.getAddress().getPort());
    }

    private static HttpServer startProvisioning() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/importing/packages/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] zip = PACKAGE_ITEMS.get(path.substring(path.lastIndexOf('/') + 1));
                exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    if (zip != null) {
                        body.write(zip);
                    }
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return {@code Bearer} and a token signed with the portal's secret
     */
    protected String bearer() throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
            new JWTClaimsSet.Builder().subject("admin").build());
        jwt.sign(new MACSigner(secret));
        return "Bearer " + jwt.serialize();
    }

    /**
     * @param entries pairs of entry name and content
     */
    protected byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                if (entries[i + 1] instanceof String) {
                    zip.write(((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
                } else {
                    ByteArrayOutputStream xml = new ByteArrayOutputStream();
                    jaxb2Unmarshaller.marshal(entries[i + 1], new StreamResult(xml));
                    zip.write(xml.toByteArray());
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * @return the uuid of the package item that now serves the zip
     */
    protected String serve(byte[] zip) {
        String itemUuid = UUID.randomUUID().toString();
        PACKAGE_ITEMS.put(itemUuid, zip);
        return itemUuid;
    }

    protected void send(String destination, Object command, String auth) throws IOException {
        MessageBuilder<byte[]> message = MessageBuilder.withPayload(mapper.writeValueAsBytes(command));
        if (auth != null) {
            message.setHeader("auth", auth);
        }
        input.send(message.build(), destination);
    }

    protected <T> T receive(String destination, Class<T> type) throws IOException {
        Message<byte[]> reply = output.receive(5000, destination);
        if (reply == null) {
            throw new AssertionError("No reply on " + destination);
        }
        return mapper.readValue(reply.getPayload(), type);
    }

    protected ProvisionItemCommand importCommand(String type, String destination, String itemUuid) {
        return new ProvisionItemCommand(PACKAGE_UUID, destination, new ProvisionItem(itemUuid, type),
            new LinkedList<>());
    }

    /**
     * Serves the zip, sends the import command for it with a valid token and returns the reply.
     */
    protected ProvisionItemReply importItem(String type, String destination, byte[] zip) throws Exception {
        send(ProvisioningBindings.INPUT_IMPORT_ITEM, importCommand(type, destination, serve(zip)), bearer());
        return receive(ProvisioningBindings.OUTPUT_IMPORT_ITEM_REPLY, ProvisionItemReply.class);
    }
}
