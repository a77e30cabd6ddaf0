/*
 * Stand-in for the outside JWT library: verifies an HS256-signed internal token with a shared secret.
 */
package com.galdalor.buildingblocks.jwt.internal;

import com.galdalor.buildingblocks.jwt.core.exception.JsonWebTokenException;
import com.galdalor.buildingblocks.jwt.internal.exception.InternalJwtException;
import com.galdalor.buildingblocks.jwt.internal.token.InternalJwt;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.util.Date;

/**
 * Parses the token, checks its HMAC signature with the shared secret and rejects an expiry already
 * passed, then returns the subject and all claims. A token with no expiry passes. A parse failure
 * throws JsonWebTokenException; the other failures throw InternalJwtException.
 */
public class InternalJwtConsumer {

    private final String secret;

    /**
     * @param secret the shared HS256 secret, at least 32 characters
     */
    public InternalJwtConsumer(String secret) {
        this.secret = secret;
    }

    public InternalJwt parseToken(String token) {
        SignedJWT jwt;
        JWTClaimsSet claims;
        try {
            jwt = SignedJWT.parse(token);
            claims = jwt.getJWTClaimsSet();
        } catch (ParseException e) {
            throw new JsonWebTokenException("Token cannot be parsed", e);
        }
        try {
            if (!jwt.verify(new MACVerifier(secret))) {
                throw new InternalJwtException("Token signature is invalid");
            }
        } catch (JOSEException e) {
            throw new InternalJwtException("Token cannot be verified", e);
        }
        Date expiry = claims.getExpirationTime();
        if (expiry != null && expiry.before(new Date())) {
            throw new InternalJwtException("Token has expired");
        }
        return new InternalJwt(claims.getSubject(), claims.getClaims());
    }
}
