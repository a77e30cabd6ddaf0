/*
 * Stand-in for the outside JWT library: a Spring Security authentication for a verified token's subject.
 */
package com.galdalor.buildingblocks.jwt.internal.authentication;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwt;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class InternalJwtAuthentication extends AbstractAuthenticationToken {

    private final InternalJwt jwt;

    public InternalJwtAuthentication(InternalJwt jwt) {
        super(Collections.emptyList());
        this.jwt = jwt;
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return jwt;
    }

    @Override
    public Object getPrincipal() {
        return jwt.getSubject();
    }
}
