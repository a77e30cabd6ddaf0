/*
 * Receives export-item commands on exportItem and answers each one on exportItemReply. Each
 * command goes through the same steps in order: set the logging correlation id, set up the
 * security context, then run the handler that the registry returns for the command. Unlike the
 * package listener, this handler is also given the auth value. Every reply, whether it comes from
 * security setup, the handler or an exception, is passed through ExportItemReply.fromReply
 * together with the command before it is sent.
 */
package com.galdalor.cxp.provisioning.stream.handlers;

import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.EXPORT_ITEM;
import static com.galdalor.cxp.provisioning.stream.bindings.ProvisioningBindings.EXPORT_ITEM_REPLY;

import com.galdalor.cxp.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ExportItemHandler;
import com.galdalor.cxp.provisioning.command.handlers.exporting.ExportItemHandlerRegistry;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemCommand;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportItemReply;
import com.galdalor.cxp.provisioning.messaging.exporting.ManifestItem;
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

public final class ExportItemCommandListener {
    private static final Logger LOG = LoggerFactory.getLogger(ExportItemCommandListener.class);
    private static final String AUTH_HEADER_NAME = "auth";

    private final SecurityHandler securityHandler;
    private final ExportItemHandlerRegistry handlerRegistry;

    public ExportItemCommandListener(SecurityHandler securityHandler, ExportItemHandlerRegistry handlerRegistry) {
        this.securityHandler = securityHandler;
        this.handlerRegistry = handlerRegistry;
    }

    @StreamListener(EXPORT_ITEM)
    @SendTo(EXPORT_ITEM_REPLY)
    @SuppressWarnings("squid:S1166")
    public GenericMessage<Reply> listenCommand(ExportItemCommand command, @Headers Map<String, String> headers) {
        // Read outside the try block so the failure path can return the same auth header.
        String auth = headers.get(AUTH_HEADER_NAME);

        try {
            String correlationId = headers.get("correlation-id");
            CorrelationUtils.updateLoggingCorrelationId(correlationId);

            Optional<Reply> itemReply = securityHandler.createSecurityContext(command, auth);
            // A present reply means the security context was not set up; it is returned as the
            // answer and the export handler is never invoked.
            if (itemReply.isPresent()) {
                LOG.warn("Failed to setup security context");
                return buildItemReply(ExportItemReply.fromReply(itemReply.get(), command), command, auth);
            }

            ExportItemHandler handler = handlerRegistry.getExportItemHandlerFor(command);
            Reply reply = handler.handle(command, auth);

            return buildItemReply(reply, command, auth);
        } catch (Exception e) {
            LOG.error("Messaging event-sending error", e);
            // Any exception from security setup, handler lookup or handling is answered with a
            // FAILED reply that carries the exception message.
            return buildItemReply(failedReply(command, e.getMessage()), command, auth);
        }
    }

    /**
     * Payloads are always wrapped by ExportItemReply.fromReply with the command, whatever Reply
     * type the caller passes in.
     */
    private GenericMessage<Reply> buildItemReply(Reply itemReply, ExportItemCommand command, String auth) {
        Map<String, Object> headers = new HashMap<>();
        headers.put(AUTH_HEADER_NAME, auth);
        CorrelationUtils.writeCorrelationIdHeader(headers);

        return new GenericMessage<>(ExportItemReply.fromReply(itemReply, command), headers);
    }

    /**
     * Builds the FAILED reply directly from the command: its package uuid, the manifest item's id
     * and uuid, and the command's source, with the error text as the detail.
     */
    private Reply failedReply(ExportItemCommand command, String errorDetails) {
        ManifestItem manifestItem = command.getManifestItem();
        return new ExportItemReply(Reply.Status.FAILED, errorDetails, command.getPackageUuid(), manifestItem.getItemId(),
                manifestItem.getItemUuid(), command.getSource());
    }
}
