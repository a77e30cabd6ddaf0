/*
 * Maps each provisioning item kind to the type string that export handlers compare with a manifest
 * item's type.
 */
package com.galdalor.cxp.provisioning;

public enum ProvisionItemTypes {

    REPOSITORY("repository"),
    REPOSITORY_TEMPLATE("repositoryTemplate"),
    CONTENT_ITEM("contentItem");

    private final String type;

    ProvisionItemTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
