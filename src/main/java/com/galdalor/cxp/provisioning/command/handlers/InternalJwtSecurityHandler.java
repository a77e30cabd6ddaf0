/*
 * Turns a forwarded bearer header into an authentication in the current Spring Security context
 * before an item command is processed. createSecurityContext checks the scheme prefix, strips it,
 * has the token consumer parse the rest and stores the parsed token as the authentication. A bad
 * prefix or a token that fails to parse comes back as a FAILED reply for the command's package
 * instead of an exception. An empty result means the context was filled.
 */
package com.galdalor.cxp.provisioning.command.handlers;

import com.galdalor.buildingblocks.jwt.core.exception.JsonWebTokenException;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.buildingblocks.jwt.internal.authentication.InternalJwtAuthentication;
import com.galdalor.buildingblocks.jwt.internal.exception.InternalJwtException;
import com.galdalor.buildingblocks.jwt.internal.token.InternalJwt;
import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.galdalor.cxp.provisioning.messaging.Reply;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;

public class InternalJwtSecurityHandler implements SecurityHandler {

    private static final Logger LOG = LoggerFactory.getLogger(InternalJwtSecurityHandler.class);
    private static final String HEADER_SCHEMA = "Bearer";

    private final InternalJwtConsumer tokenConsumer;

    public InternalJwtSecurityHandler(InternalJwtConsumer internalJwtConsumer) {
        this.tokenConsumer = internalJwtConsumer;
    }

    @Override
    public Optional<Reply> createSecurityContext(AbstractItemCommand command, String authHeader) {
        LOG.trace("createSecurityContext()");
        // The prefix check is case-sensitive, so a header starting with lowercase "bearer" is
        // rejected here.
        if (!authHeader.startsWith(HEADER_SCHEMA)) {
            return fail(command, "Forwarded SSO header is invalid");
        }
        // Strips the scheme and surrounding spaces, so "Bearer abc.def" leaves "abc.def" for the
        // parser.
        String value = authHeader.substring(HEADER_SCHEMA.length()).trim();
        try {
            LOG.trace("parse token");
            InternalJwt internalJwt = tokenConsumer.parseToken(value);
            LOG.trace("create security context");
            // Only reached after parsing succeeds, so a rejected token leaves the context
            // untouched.
            SecurityContextHolder.getContext().setAuthentication(new InternalJwtAuthentication(internalJwt));
        } catch (JsonWebTokenException | InternalJwtException e) {
            LOG.error("Error while parsing forwarded JWT token", e);
            return fail(command, "Error parsing forwarded SSO header");
        }
        // No reply means no error, which is how the interface signals a filled context.
        return Optional.empty();
    }

    private Optional<Reply> fail(AbstractItemCommand command, String detailMessage) {
        LOG.trace("fail({})", detailMessage);
        return Optional.of(new Reply(command.getPackageUuid(), Reply.Status.FAILED, detailMessage));
    }

}
