/*
 * Consumes create-package commands from the provisioning stream, authenticates each one from its
 * "auth" header, and hands it to a CreatePackageHandlerBase chosen by the command's item type.
 * Handlers add themselves through register from their own constructors, filling a map keyed by
 * type name. Each path tries to send a reply on the update-package reply channel with the incoming
 * headers copied, and the thread-local auth header is cleared in the finally block.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.UpdatePackageReply;
import com.galdalor.portal.foundation.integration.resource.util.context.ThreadLocalAuthContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

@Component
public class CreatePackageCommandHandler  {

    private static final Logger LOG = LoggerFactory.getLogger(CreatePackageCommandHandler.class);
    private static final String AUTH_HEADER_NAME = "auth";

    private final SecurityHandler securityHandler;
    private final ProvisioningBindings provisioningBindings;
    /**
     * Keyed by the exact item type string; registering a second handler under the same name
     * replaces the first.
     */
    private final Map<String, CreatePackageHandlerBase> typeHandlers;

    @Autowired
    public CreatePackageCommandHandler(SecurityHandler securityHandler, ProvisioningBindings provisioningBindings) {
        this.securityHandler = securityHandler;
        this.provisioningBindings = provisioningBindings;
        this.typeHandlers = new HashMap<>();
    }

    @StreamListener(target = "provisioningCreatePackageCommand")
    public void handle(CreatePackageCommand createPackageCommand, @Headers Map<String, Object> headers) {

        try {
            // A header value that is not a String throws ClassCastException here, which the catch
            // below turns into a failed reply.
            String auth = (String) headers.get(AUTH_HEADER_NAME);
            if (StringUtils.isBlank(auth)) {
                throw new IllegalArgumentException("Authentication header is missing");
            }

            // The raw header is published to this thread before any handler runs; the finally
            // block clears it so it does not stay with the thread after this message.
            ThreadLocalAuthContext.setAuthHeader(auth);

            Optional<Reply> itemReply = securityHandler.createSecurityContext(auth, createPackageCommand);
            // A present reply means authentication failed: it is converted to an
            // UpdatePackageReply and sent, and no type handler runs.
            if (itemReply.isPresent()) {
                LOG.warn("Failed to setup security context. Check auth header");
                sendItemReply(UpdatePackageReply.fromReply(itemReply.get()), headers);
                return;
            }

            Optional<CreatePackageHandlerBase> registeredHandler = getItemCommandHandlerFor(createPackageCommand);
            Reply reply;
            if (!registeredHandler.isPresent()) {
                // An unregistered type such as "foo" gets a failed reply, with the item type as
                // the format argument.
                reply = UpdatePackageReply
                        .failed(createPackageCommand.getPackageUuid(),
                                "No handler for item type %s",
                                createPackageCommand.getItemType());

            } else {
                reply = registeredHandler.get().handle(createPackageCommand);

            }

            sendItemReply(reply, headers);


        } catch (Exception e) {
            // Every exception, including the IllegalArgumentException for a blank header, becomes
            // a failed reply whose text is the exception message.
            LOG.error("JMS sending event error. Verify your jms provider for errors", e);
            sendItemReply(UpdatePackageReply.failed(createPackageCommand.getPackageUuid(), "%s", e.getMessage()), headers);
        } finally {
            ThreadLocalAuthContext.clearAuthHeader();
        }
    }

    private void sendItemReply(Reply itemReply, Map<String, Object> headers) {

        MessageChannel messageChannel = provisioningBindings.provisioningUpdatePackageReply();
        // All incoming headers, the auth header among them, are copied onto the outgoing reply
        // message.
        messageChannel.send(MessageBuilder
                .withPayload(itemReply)
                .copyHeaders(headers)
                .build());
    }

    /**
     * Register a handler for a certain create package command. When command is handled, the registered handler will be
     * used to perform the command logic
     *
     * @param typeName the command item type
     * @param typeHandler specific implemented handler
     */
    void register(String typeName, CreatePackageHandlerBase typeHandler) {
        LOG.trace("register('{}', {})", typeName, typeHandler.getClass().getName());
        typeHandlers.put(typeName, typeHandler);
    }

    private Optional<CreatePackageHandlerBase> getItemCommandHandlerFor(CreatePackageCommand command) {
        LOG.trace("getItemCommandHandlerFor({}/{})", command.getPackageUuid(), command.getPortalName());
        Optional<CreatePackageHandlerBase> registeredHandler = Optional
                .ofNullable(typeHandlers.get(command.getItemType()));
        if (!registeredHandler.isPresent()) {
            LOG.error("Unable to handle command {}/{}, no handler for item type {}. Check supported type handlers",
                    command.getPackageUuid(), command.getPortalName(), command.getItemType());
        }
        return registeredHandler;
    }

}
