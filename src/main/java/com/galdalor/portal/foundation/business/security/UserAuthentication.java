/*
 * Authentication token for a portal user identified only by username, with the given authorities
 * and no credentials, marked authenticated as soon as it is built.
 */
package com.galdalor.portal.foundation.business.security;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * The portal user on whose behalf the current thread works.
 */
public class UserAuthentication extends AbstractAuthenticationToken {

    private final String username;

    public UserAuthentication(String username, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.username = username;
        // The token counts as authenticated from construction, so whoever creates it must already
        // have verified the user.
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        // The principal is the bare username string, not a user object.
        return username;
    }
}
