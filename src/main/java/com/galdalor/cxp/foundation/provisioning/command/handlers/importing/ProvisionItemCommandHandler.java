/*
 * Receives import-item commands from the provisioningImportItemCommand stream and answers each one
 * with a ProvisionItemReply on the import-item reply binding. A command must carry an "auth"
 * header, which is stored thread-locally for the length of the call and cleared in finally. The
 * flow resolves a handler, builds a security context, downloads and expands the item's package,
 * and lets the handler process the expanded directory. It then deletes that directory and sends
 * the handler's reply. If the security setup returns a reply, that reply is sent instead. Any
 * exception thrown in the flow is turned into a FAILED reply carrying the exception message.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers.importing;

import com.galdalor.cxp.foundation.provisioning.command.handlers.SecurityHandler;
import com.galdalor.cxp.foundation.provisioning.configuration.ProvisioningBindings;
import com.galdalor.cxp.foundation.provisioning.service.ProvisioningFileManager;
import com.galdalor.cxp.foundation.provisioning.service.ProvisioningPackageLoader;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItem;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemCommand;
import com.galdalor.cxp.provisioning.messaging.importing.ProvisionItemReply;
import com.galdalor.portal.foundation.integration.resource.util.context.ThreadLocalAuthContext;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.support.MessageBuilder;

/**
 * The Class ProvisionItemCommandHandler handles provisioning import item commands.
 */
public final class ProvisionItemCommandHandler {

    /**
     * Header that must hold the caller's authentication value; it is also used for the package
     * download.
     */
    private static final String AUTH_HEADER_NAME = "auth";
    private static final Logger LOG = LoggerFactory.getLogger(ProvisionItemCommandHandler.class);
    private final ImportCommandHandlerRegistry handlerRegistry;
    private final ProvisioningPackageLoader packageLoader;
    private final ProvisioningFileManager packageManager;
    private final SecurityHandler securityHandler;
    private final ProvisioningBindings provisioningBindings;

    /**
     * Instantiates a new provision item command handler.
     *
     * @param securityHandler
     *         the security handler
     * @param provisioningBindings
     *         the provisioning bindings
     * @param handlerRegistry
     *         the handler registry
     * @param packageLoader
     *         the package loader
     * @param packageManager
     *         the package manager
     */
    public ProvisionItemCommandHandler(SecurityHandler securityHandler,
            ProvisioningBindings provisioningBindings, ImportCommandHandlerRegistry handlerRegistry,
            ProvisioningPackageLoader packageLoader, ProvisioningFileManager packageManager) {
        this.securityHandler = securityHandler;
        this.provisioningBindings = provisioningBindings;
        this.handlerRegistry = handlerRegistry;
        this.packageLoader = packageLoader;
        this.packageManager = packageManager;
    }

    /**
     * Handle provisioning import command.
     *
     * @param itemCommand
     *         the item command
     * @param headers
     *         the headers
     */
    @StreamListener(target = "provisioningImportItemCommand")
    public void handleItemCommand(ProvisionItemCommand itemCommand, @Headers Map<String, Object> headers) {
        try {
            String auth = (String) headers.get(AUTH_HEADER_NAME);
            if (StringUtils.isBlank(auth)) {
                throw new IllegalArgumentException("Authentication header is missing");
            }
            ThreadLocalAuthContext.setAuthHeader(auth);
            ProvisionItem provisionItem = itemCommand.getProvisionedItem();
            LOG.trace("handleItemCommand({}/{})", itemCommand.getPackageUuid(), provisionItem.getItemUuid());
            // The handler is resolved before the security check, so a command with no matching
            // handler fails through the catch below with a FAILED reply.
            ImportCommandHandler commandHandler = handlerRegistry.getHandlerFor(itemCommand);

            // A present reply means the security context could not be built. The reply is sent as
            // the answer and nothing is downloaded.
            Optional<Reply> itemReply = securityHandler.createSecurityContext(auth, itemCommand);
            if (itemReply.isPresent()) {
                LOG.trace("failed to setup security context");
                sendItemReply(ProvisionItemReply.fromReply(itemReply.get(), itemCommand), headers);
            } else {

                processProvisioningPackage(commandHandler, itemCommand, headers);
            }
        } catch (Exception ex) {
            LOG.error("JMS sending event error. Verify your jms provider for errors", ex);
            fail(itemCommand, headers, ex.getMessage());
        } finally {
            // Clearing in finally keeps the auth value from leaking to the next message handled on
            // the same thread.
            ThreadLocalAuthContext.clearAuthHeader();
        }
    }

    private void processProvisioningPackage(ImportCommandHandler commandHandler,
            ProvisionItemCommand itemCommand, Map<String, Object> headers) {
        LOG.trace("processProvisioningPackage({}/{})", itemCommand.getPackageUuid(),
                itemCommand.getProvisionedItem().getItemUuid());

        String itemUuid = itemCommand.getProvisionedItem().getItemUuid();
        String packageUuid = itemCommand.getPackageUuid();
        // The auth header is read again from the message headers, and the download runs with that
        // value.
        Path downloadedPackagePath = packageLoader
                .downloadProvisioningPackage(itemUuid, packageUuid, (String) headers.get(AUTH_HEADER_NAME));
        // The directory returned here is what the command handler reads its item files from.
        Path itemBaseDirectory = packageManager.expandZip(itemUuid, packageUuid, downloadedPackagePath);
        ProvisionItemReply reply;
        try {
            reply = commandHandler.handle(itemCommand, itemBaseDirectory.toFile());
        } finally {
            // The expanded directory is removed before the reply is sent, also when handling fails.
            packageManager.deleteFileOrFolder(itemBaseDirectory);
        }

        // Reached only when handle returned normally. If it threw, the exception goes up to
        // handleItemCommand, which sends a FAILED reply instead.
        sendItemReply(reply, headers);
    }

    private void fail(ProvisionItemCommand itemCommand, Map<String, Object> headers, String detail) {
        // Builds the reply from the command, then marks it FAILED with the given detail, which may
        // be null when the exception had no message.
        ProvisionItemReply reply = ProvisionItemReply.from(itemCommand);
        reply.setStatus(Reply.Status.FAILED);
        reply.setDetail(detail);
        sendItemReply(reply, headers);
    }

    private void sendItemReply(Reply itemReply, Map<String, Object> headers) {
        // The incoming headers, auth among them, are copied onto the reply message.
        provisioningBindings.provisioningImportItemReply()
                .send(MessageBuilder.withPayload(itemReply).copyHeaders(headers).build());
    }
}
