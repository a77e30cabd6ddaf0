/*
 * Base right mapped to XML: a security identity and the security profile granted to it, each
 * stored as an attribute of the element. Field access means JAXB reads and writes the fields
 * directly, not through the getters and setters.
 */
package com.galdalor.portal.foundation.security;

import com.galdalor.portal.foundation.domain.conceptual.SecurityProfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A security profile granted to a security identity (a group or user name).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Right {

    @XmlAttribute
    private String sid;
    @XmlAttribute
    private SecurityProfile securityProfile;

    /**
     * JAXB creates the object through this empty constructor and then fills its fields.
     */
    public Right() {
    }

    /**
     * Builds a right ready to be written, with both attributes set.
     */
    public Right(String sid, SecurityProfile securityProfile) {
        this.sid = sid;
        this.securityProfile = securityProfile;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public SecurityProfile getSecurityProfile() {
        return securityProfile;
    }

    public void setSecurityProfile(SecurityProfile securityProfile) {
        this.securityProfile = securityProfile;
    }
}
