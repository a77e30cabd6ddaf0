package com.galdalor.portal.foundation.business.service.impl;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwt;
import com.galdalor.portal.foundation.business.security.UserAuthentication;

import java.util.Collections;

/**
 * Builds the portal's authentication from verified tokens.
 */
public final class SecurityHelperImpl {

    private SecurityHelperImpl() {
    }

    /**
     * @return the token's subject as the portal user
     */
    public static UserAuthentication createUserAuthentication(InternalJwt jwt) {
        return new UserAuthentication(jwt.getSubject(), Collections.emptyList());
    }
}
