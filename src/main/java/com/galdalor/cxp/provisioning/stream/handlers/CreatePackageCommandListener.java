/*
 * Receives create-package commands on the createPackage channel and answers each one on
 * updatePackageReply. For each command it first sets the logging correlation id from the incoming
 * headers, then asks the security handler for a security context. Only when that yields no reply
 * does it look up a handler in the registry and run it. Every outcome, including a security
 * failure or any exception, passes through buildItemReply, which returns a message carrying the
 * caller's auth header back.
 */
package com.galdalor.cxp.provisioning.stream.handlers;

import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.CREATE_PACKAGE;
import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.UPDATE_PACKAGE_REPLY;

import com.galdalor.cxp.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.provisioning.command.handlers.packaging.CreatePackageHandler;
import com.galdalor.cxp.provisioning.command.handlers.packaging.CreatePackageHandlerRegistry;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.contentservices.repository.util.CorrelationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.support.GenericMessage;

public final class CreatePackageCommandListener {
    private static final Logger LOG = LoggerFactory.getLogger(CreatePackageCommandListener.class);
    private static final String AUTH_HEADER_NAME = "auth";

    private final SecurityHandler securityHandler;

    private final CreatePackageHandlerRegistry handlerRegistry;

    public CreatePackageCommandListener(SecurityHandler securityHandler, CreatePackageHandlerRegistry handlerRegistry) {
        this.securityHandler = securityHandler;
        this.handlerRegistry = handlerRegistry;
    }

    @StreamListener(CREATE_PACKAGE)
    @SendTo(UPDATE_PACKAGE_REPLY)
    @SuppressWarnings("squid:S1166")
    public GenericMessage<Reply> listenCommand(CreatePackageCommand createPackageCommand, @Headers Map<String, String> headers) {
        // Read before the try block so the catch branch can still send the same auth value back in
        // the failed reply.
        String auth = headers.get(AUTH_HEADER_NAME);
        try {
            String correlationId = headers.get("correlation-id");
            CorrelationUtils.updateLoggingCorrelationId(correlationId);

            // A present Optional means the security context could not be set up; its Reply is
            // converted to an UpdatePackageReply and returned, and no package handler is looked up
            // or run.
            Optional<Reply> itemReply = securityHandler.createSecurityContext(createPackageCommand, auth);
            if (itemReply.isPresent()) {
                LOG.warn("Failed to setup security context");
                return buildItemReply(UpdatePackageReply.fromReply(itemReply.get()), auth);
            }

            CreatePackageHandler handler = handlerRegistry.getCreatePackageCommandHandlerFor(createPackageCommand);
            Reply reply = handler.handle(createPackageCommand);

            return buildItemReply(reply, auth);
        } catch (Exception e) {
            LOG.error("Messaging event-sending error", e);
            // Exceptions from security setup, handler lookup or handling all end here and become a
            // failed reply for the command's package uuid, with the exception message supplied as
            // the argument to the "%s" pattern.
            Reply failedReply = UpdatePackageReply.failed(createPackageCommand.getPackageUuid(), "%s", e.getMessage());
            return buildItemReply(failedReply, auth);
        }
    }

    /**
     * Builds the outgoing headers from the auth value received with the command, which may be null
     * when that header was absent, plus the correlation id header written by CorrelationUtils.
     */
    private GenericMessage<Reply> buildItemReply(Reply itemReply, String auth) {
        Map<String, Object> headers = new HashMap<>();
        headers.put(AUTH_HEADER_NAME, auth);
        CorrelationUtils.writeCorrelationIdHeader(headers);

        return new GenericMessage<>(itemReply, headers);
    }
}
