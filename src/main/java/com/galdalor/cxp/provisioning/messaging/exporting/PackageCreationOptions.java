package com.galdalor.cxp.provisioning.messaging.exporting;

/**
 * Specific options allowed when preparing a package with {@link com.galdalor.cxp.provisioning.messaging.exporting.CreatePackageCommand}.
 *
 */
public enum PackageCreationOptions {

    INCLUDE_GROUPS("includeGroups"),
    INCLUDE_SHARED_CONTENT("includeSharedContent");

    /**
     * The key string, such as "includeGroups", differs from the constant name.
     */
    private final String optionKey;

    PackageCreationOptions(String optionKey) {
        this.optionKey = optionKey;
    }

    public String getOptionKey() {
        return optionKey;
    }
}
