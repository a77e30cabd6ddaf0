/*
 * Listens for export-item commands on the "provisioningExportItemCommand" stream and dispatches
 * each one to the handler registered for its manifest item type. For each message it requires an
 * "auth" header and stores it in a thread-local. It then sets up a security context, picks a
 * handler, and sends that handler's reply on the export-item reply binding with the incoming
 * headers copied over. Handlers call register, usually from their constructors, to add themselves
 * to the type map. Any exception becomes a failed reply, and the thread-local header is always
 * cleared afterwards.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.exporting;

import com.galdalor.cxp.foundation.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
import com.galdalor.portal.foundation.integration.resource.util.context.ThreadLocalAuthContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

@Component
public class ExportItemCommandHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ExportItemCommandHandler.class);
    private static final String AUTH_HEADER_NAME = "auth";
    private final SecurityHandler securityHandler;
    private final ProvisioningBindings provisioningBindings;
    /**
     * Used whenever no handler is registered for the item type, so every command still gets a
     * reply.
     */
    private final ExportItemHandlerBase unknownTypeHandler;
    /**
     * Maps an item type to its handler; a later registration for the same type replaces the
     * earlier one.
     */
    private final Map<String, ExportItemHandlerBase> typeHandlers;

    @Autowired
    public ExportItemCommandHandler(SecurityHandler securityHandler,
        ProvisioningBindings provisioningBindings, UnknownTypeExportHandler unknownTypeHandler) {
        this.securityHandler = securityHandler;
        this.provisioningBindings = provisioningBindings;
        this.unknownTypeHandler = unknownTypeHandler;
        this.typeHandlers = new HashMap<>();
    }

    @StreamListener(target = "provisioningExportItemCommand")
    public void handle(ExportItemCommand command,
        @Headers Map<String, Object> headers) {
        try {
            // A missing or blank header throws and takes the catch path below, which sends a
            // failed reply with the message "Authentication header is missing".
            String auth = (String) headers.get(AUTH_HEADER_NAME);
            if (StringUtils.isBlank(auth)) {
                throw new IllegalArgumentException("Authentication header is missing");
            }
            // Stored per thread so that handlers can read it later, for example when the base
            // handler sends the bundle to provisioning.
            ThreadLocalAuthContext.setAuthHeader(auth);
            // A present Optional means setting up the security context failed; that reply is sent
            // instead of dispatching the command.
            Optional<Reply> itemReply = securityHandler.createSecurityContext(auth, command);
            if (itemReply.isPresent()) {
                LOG.warn("Failed to setup security context. Check auth header");
                sendItemReply(ExportItemReply.fromReply(itemReply.get(), command), headers);
                return;
            }
            Optional<ExportItemHandlerBase> registeredHandler = getItemCommandHandlerFor(command);
            ExportItemHandlerBase commandHandler = registeredHandler.orElse(unknownTypeHandler);

            sendItemReply(commandHandler.handle(command), headers);
        } catch (Exception e) {
            LOG.error("JMS sending event error. Verify your jms provider for errors", e);
            sendItemReply(failedReply(e.getMessage(), command), headers);
        } finally {
            // Clearing in finally keeps the next message processed on this thread from inheriting
            // this one's auth header.
            ThreadLocalAuthContext.clearAuthHeader();
        }
    }

    /**
     * All incoming headers, including "auth", are copied onto the reply message.
     */
    private void sendItemReply(Reply itemReply, Map<String, Object> headers) {
        provisioningBindings.provisioningExportItemReply()
                            .send(MessageBuilder.withPayload(itemReply)
                                                .copyHeaders(headers).build());
    }

    private Optional<ExportItemHandlerBase> getItemCommandHandlerFor(ExportItemCommand command) {
        ManifestItem manifestItem = command.getManifestItem();
        // The lookup is by item type only; the item id appears only in log messages.
        LOG.trace("getItemCommandHandlerFor({}/{})", manifestItem.getItemId(), manifestItem.getItemType());
        Optional<ExportItemHandlerBase> registeredHandler =
            Optional.ofNullable(typeHandlers.get(manifestItem.getItemType()));
        if (!registeredHandler.isPresent()) {
            LOG.error("Unable to handle command {}/{}, no handler for item type {}. Check registered handlers",
                command.getPackageUuid(), manifestItem.getItemId(), manifestItem.getItemType());
        }
        return registeredHandler;
    }

    /**
     * Package-private, so only handlers in this package can register.
     */
    void register(String itemType, ExportItemHandlerBase handler) {
        LOG.trace("register('{}', {})", itemType, handler.getClass().getName());
        typeHandlers.put(itemType, handler);
    }

    private Reply failedReply(String detailedMessage, ExportItemCommand command) {
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportItemReply(Reply.Status.FAILED, detailedMessage,
            command.getPackageUuid(), manifestItem.getItemId(),
            manifestItem.getItemUuid(), command.getSource());
    }
}
