/*
 * Stand-in for the outside JWT library: the verified claims of an internal token.
 */
package com.galdalor.buildingblocks.jwt.internal.token;

import java.util.Map;

public class InternalJwt {

    private final String subject;
    private final Map<String, Object> claims;

    public InternalJwt(String subject, Map<String, Object> claims) {
        this.subject = subject;
        this.claims = claims;
    }

    public String getSubject() {
        return subject;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
