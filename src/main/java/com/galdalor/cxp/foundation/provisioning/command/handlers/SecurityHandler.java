/*
 * Turns a command's auth header into a security context; an empty result means success, and a
 * present Reply holds the failure.
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.galdalor.cxp.provisioning.messaging.Reply;

import java.util.Optional;

public interface SecurityHandler {

    Optional<Reply> createSecurityContext(String authHeader, AbstractItemCommand command);
}
