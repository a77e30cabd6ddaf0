package com.galdalor.cxp.provisioning.command.handlers;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.galdalor.cxp.provisioning.messaging.Reply;

import java.util.Optional;

/**
 * An empty Optional signals the context is set. A present reply reports failure.
 */
public interface SecurityHandler {
    /**
     * Use auth header to fill security context.
     * Return error reply when header set with wrong.
     */
    Optional<Reply> createSecurityContext(AbstractItemCommand command, String authHeader);

}
