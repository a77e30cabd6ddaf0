/*
 * Checks that an auth header uses the "Bearer" scheme, parses the token after it with the injected
 * InternalJwtConsumer, and installs the resulting UserAuthentication in Spring's security context
 * for the current thread. It returns an empty Optional on success and a FAILED Reply carrying the
 * command's package UUID otherwise, so callers treat a present value as "stop and send this
 * reply".
 */
package com.galdalor.cxp.foundation.provisioning.command.handlers;

import com.galdalor.buildingblocks.jwt.core.exception.JsonWebTokenException;
import com.galdalor.buildingblocks.jwt.internal.InternalJwtConsumer;
import com.galdalor.buildingblocks.jwt.internal.exception.InternalJwtException;
import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.galdalor.cxp.provisioning.messaging.Reply;
import com.galdalor.portal.foundation.business.security.UserAuthentication;
import com.galdalor.portal.foundation.business.service.impl.SecurityHelperImpl;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Security Handler to verify an InternalJwt type authentication and initialize the security context from it.
 */
public class InternalJwtSecurityHandler implements SecurityHandler {

    private static final Logger LOG = LoggerFactory.getLogger(InternalJwtSecurityHandler.class);
    private static final String HEADER_SCHEMA = "Bearer";

    private final InternalJwtConsumer tokenConsumer;

    /**
     * Instantiate a new Security Handler
     *
     * @param internalJwtConsumer internal jwt consumer to decode and verify authentication
     */
    @Autowired
    public InternalJwtSecurityHandler(InternalJwtConsumer internalJwtConsumer) {
        this.tokenConsumer = internalJwtConsumer;
    }

    @Override
    public Optional<Reply> createSecurityContext(String authHeader, AbstractItemCommand command) {
        LOG.trace("createSecurityContext()");

        // The header must be non-null. The prefix check is case-sensitive, so a header such as
        // "bearer abc" is rejected here.
        if (!authHeader.startsWith(HEADER_SCHEMA)) {
            return fail(command, "Forwarded SSO header is invalid");
        }

        // Strips the scheme and surrounding whitespace, so "Bearer  abc.def" yields "abc.def".
        String value = authHeader.substring(HEADER_SCHEMA.length()).trim();

        try {
            LOG.trace("parse token");
            UserAuthentication userAuthentication = SecurityHelperImpl.createUserAuthentication(
                tokenConsumer.parseToken(value));

            LOG.trace("create security context");
            // The authentication is set only after parsing succeeds, so a failed parse leaves the
            // thread's existing context unchanged.
            SecurityContextHolder.getContext().setAuthentication(userAuthentication);
        } catch (JsonWebTokenException | InternalJwtException e) {
            // Only these two token exception types become a FAILED reply; any other exception
            // reaches the caller.
            LOG.error("Error while parsing forwarded JWT token: {}. Check the error and attempt to provision again.",
                e.getMessage(), e);
            return fail(command, "Error parsing forwarded SSO header");
        }
        return Optional.empty();
    }

    private Optional<Reply> fail(AbstractItemCommand command, String detailMessage) {
        LOG.trace("fail({})", detailMessage);
        return Optional.of(new Reply(command.getPackageUuid(), Reply.Status.FAILED, detailMessage));
    }
}
