/*
 * Receives provision-item commands on provisionItem and replies on provisionItemReply, dispatching
 * each command to a handler chosen by the item type of its provisioned item. The type-to-handler
 * map is filled only through register, so registrations must happen before commands of those types
 * arrive. A type with no entry falls back to a built-in handler that answers FAILED. For each
 * command the correlation id is set, the handler is chosen, the security context is set up, and
 * only then does the chosen handler run. Every reply is converted with
 * ProvisionItemReply.fromReply and carries the auth header back.
 */
package com.galdalor.cxp.provisioning.stream.handlers;

import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.PROVISION_ITEM;
import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.PROVISION_ITEM_REPLY;

import com.galdalor.cxp.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.provisioning.command.handlers.importing.ItemCommandHandler;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItem;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.contentservices.repository.util.CorrelationUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.support.GenericMessage;

public final class ProvisionItemCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ProvisionItemCommandHandler.class);

    public static final String AUTH_HEADER_NAME = "auth";

    private final SecurityHandler securityHandler;

    /**
     * Keyed by the exact item type string; registering the same name again replaces the earlier
     * handler.
     */
    private final Map<String, ItemCommandHandler> typeHandlers;

    /**
     * Used when no handler has been registered for the item type of a command;
     * it replies with a failed status naming that item type.
     */
    private final ItemCommandHandler unknownTypeHandler;

    public ProvisionItemCommandHandler(SecurityHandler securityHandler) {
        this.securityHandler = securityHandler;
        typeHandlers = new HashMap<>();
        // The reply is seeded from the command through ProvisionItemReply.from before its status
        // and detail are set; for example, type "page" with no entry gives the detail "No handler
        // for item type page".
        unknownTypeHandler = (command, auth) -> {
            ProvisionItemReply reply = ProvisionItemReply.from(command);
            reply.setStatus(Reply.Status.FAILED);
            reply.setDetail("No handler for item type " + command.getProvisionedItem().getItemType());
            return reply;
        };
    }

    @StreamListener(PROVISION_ITEM)
    @SendTo(PROVISION_ITEM_REPLY)
    @SuppressWarnings("squid:S1166")
    public GenericMessage<ProvisionItemReply> handleItemCommand(ProvisionItemCommand itemCommand, @Headers Map<String, String> headers) {

        try {
            String correlationId = headers.get("correlation-id");
            String auth = headers.get(AUTH_HEADER_NAME);

            CorrelationUtils.updateLoggingCorrelationId(correlationId);
            ProvisionItem provisionItem = itemCommand.getProvisionedItem();

            LOG.trace("handleItemCommand({}/{})", itemCommand.getPackageUuid(), provisionItem.getItemUuid());

            // The handler is resolved before the security check, so a missing type is logged as a
            // warning even when security setup then fails.
            Optional<ItemCommandHandler> registeredHandler = getItemCommandHandlerFor(itemCommand);
            ItemCommandHandler commandHandler = registeredHandler.orElse(unknownTypeHandler);

            Optional<Reply> itemReply = securityHandler.createSecurityContext(itemCommand, auth);
            // A present reply means security setup failed; it is returned, and neither a
            // registered handler nor the fallback runs.
            if (itemReply.isPresent()) {
                LOG.warn("Failed to setup security context. Check auth header");
                return buildItemReply(ProvisionItemReply.fromReply(itemReply.get(), itemCommand), itemCommand, auth);
            }

            return buildItemReply(commandHandler.handle(itemCommand, auth), itemCommand, auth);
        } catch (Exception e) {
            LOG.error("Messaging event-sending error", e);

            // Any exception becomes a FAILED reply whose detail is the exception message; the auth
            // header is read again here because the local auth variable exists only inside the try
            // block.
            return buildItemReply(failedReply(itemCommand, e.getMessage()), itemCommand, headers.get(AUTH_HEADER_NAME));
        }
    }

    /**
     * Any Reply, including a handler's own ProvisionItemReply, is converted with
     * ProvisionItemReply.fromReply against the command, which gives the outgoing message its
     * ProvisionItemReply payload type.
     */
    private GenericMessage<ProvisionItemReply> buildItemReply(Reply itemReply, ProvisionItemCommand itemCommand, String auth) {
        Map<String, Object> headers = new HashMap<>();
        headers.put(AUTH_HEADER_NAME, auth);
        CorrelationUtils.writeCorrelationIdHeader(headers);

        return new GenericMessage<>(ProvisionItemReply.fromReply(itemReply, itemCommand), headers);
    }

    /**
     * Has the same shape as the fallback handler's reply, but with the exception message as the
     * detail instead of the missing-type text.
     */
    private Reply failedReply(ProvisionItemCommand command, String errorDetails) {
        ProvisionItemReply reply = ProvisionItemReply.from(command);
        reply.setStatus(Reply.Status.FAILED);
        reply.setDetail(errorDetails);

        return reply;
    }

    private Optional<ItemCommandHandler> getItemCommandHandlerFor(ProvisionItemCommand itemCommand) {
        ProvisionItem provisionItem = itemCommand.getProvisionedItem();

        LOG.trace("getItemCommandHandlerFor({}/{})", itemCommand.getPackageUuid(), provisionItem.getItemUuid());

        // A missing map entry becomes an empty Optional and a warning; the caller then substitutes
        // unknownTypeHandler.
        Optional<ItemCommandHandler> registeredHandler = Optional.ofNullable(typeHandlers.get(provisionItem.getItemType()));
        if (!registeredHandler.isPresent()) {
            LOG.warn("Unable to handle import command {}/{}, no handler for item type {}. Check supported type handlers"
                    , itemCommand.getPackageUuid(), provisionItem.getItemUuid(), provisionItem.getItemType());
        }
        return registeredHandler;
    }

    /**
     * Writes straight into the map used for dispatch; a null typeHandler fails at the getClass
     * call in the trace log before anything is stored.
     */
    public void register(String typeName, ItemCommandHandler typeHandler) {
        LOG.trace("register('{}', {})", typeName, typeHandler.getClass().getName());
        typeHandlers.put(typeName, typeHandler);
    }

    /**
     * Returns a read-only view, so callers see later registrations but can add or replace handlers
     * only through register.
     */
    public Map<String, ItemCommandHandler> getTypeHandlers() {
        return Collections.unmodifiableMap(typeHandlers);
    }
}
