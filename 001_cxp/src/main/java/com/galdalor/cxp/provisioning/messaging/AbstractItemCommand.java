package com.galdalor.cxp.provisioning.messaging;

public abstract class AbstractItemCommand {

    /**
     * Protected so subclass constructors can assign it; there is no setter.
     */
    protected String packageUuid;

    public String getPackageUuid() {
        return packageUuid;
    }


}
