/*
 * Stand-in for the outside Provisioning service, the server that commands the portal and the
 * content services: serves package items, stores exported items, and sends one command on the
 * broker with a signed auth header and prints the reply.
 */
package com.galdalor.provisioning.standin;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.util.MimeTypeUtils;
import org.springframework.util.StringUtils;

/**
 * Runs as a Boot app with config name provisioning-standin and logs each reply payload. Once the
 * app is ready, it sends the configured command file's JSON to the command binding. The message
 * carries an auth header of Bearer and an HS256 token for the configured subject, signed with the
 * shared secret and valid for five minutes. With no command file set, it sends nothing.
 */
@SpringBootApplication
public class ProvisioningStandin {

    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningStandin.class);
    private static final long TOKEN_LIFETIME_MILLIS = 5 * 60 * 1000L;

    private final StreamBridge streamBridge;
    private final String commandFile;
    private final String secret;
    private final String subject;

    public ProvisioningStandin(StreamBridge streamBridge,
            @Value("${standin.command.file:}") String commandFile,
            @Value("${standin.jwt.secret}") String secret,
            @Value("${standin.jwt.subject}") String subject) {
        this.streamBridge = streamBridge;
        this.commandFile = commandFile;
        this.secret = secret;
        this.subject = subject;
    }

    public static void main(String[] args) {
        new SpringApplicationBuilder(ProvisioningStandin.class)
                .properties("spring.config.name=provisioning-standin")
                .run(args);
    }

    /**
     * Prints each reply that arrives on the reply destination.
     */
    @Bean
    public Consumer<String> reply() {
        return payload -> LOG.info("Reply: {}", payload);
    }

    /**
     * Sends the command file's JSON, when one is given, once the bindings are up.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void sendCommand() throws IOException, JOSEException {
        if (!StringUtils.hasText(commandFile)) {
            return;
        }
        byte[] payload = Files.readAllBytes(Path.of(commandFile));
        Message<byte[]> message = MessageBuilder.withPayload(payload)
                .setHeader("auth", "Bearer " + token())
                .setHeader(MessageHeaders.CONTENT_TYPE, MimeTypeUtils.APPLICATION_JSON_VALUE)
                .build();
        streamBridge.send("command", message);
        LOG.info("Sent command {}", commandFile);
    }

    private String token() throws JOSEException {
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(subject)
                .issueTime(new Date())
                .expirationTime(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
        jwt.sign(new MACSigner(secret));
        return jwt.serialize();
    }
}
