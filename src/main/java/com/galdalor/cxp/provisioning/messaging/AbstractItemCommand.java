package com.galdalor.cxp.provisioning.messaging;

/**
 * Base for item commands; every command carries the UUID of the package it belongs to.
 */
public abstract class AbstractItemCommand {

    /**
     * Set once by the constructor; there is no setter.
     */
    protected final String packageUuid;

    protected AbstractItemCommand(String packageUuid) {
        this.packageUuid = packageUuid;
    }

    public String getPackageUuid() {
        return packageUuid;
    }


}
