/*
 * Holds SLF4J message templates for error-level logs in the provisioning module. Each {} is
 * replaced, in order, by the arguments passed with the template. A template with more {} than
 * arguments keeps the extras as a literal {}. The class only groups constants: it is final and
 * cannot be instantiated.
 */
package com.galdalor.cxp.foundation.provisioning.logging;

/**
 * Error log events.
 */
public final class ErrorLogEvents {

    /**
     * Three placeholders: the first two take the two parts of the command, the third the item
     * type.
     */
    public static final String NO_HANDLER_FOUND = "Unable to handle command {}/{},"
            + " no handler for item type {}. Check supported type handlers";

    /**
     * Three placeholders: item, then context, then the error detail that fills the middle
     * sentence.
     */
    public static final String ERROR_FETCHING_ITEM = "Error during fetching portal item {}"
            + " for context {}. {}. Check data";

    public static final String ERROR_FETCHING_ITEM_FROM_CS = "Error during fetching data from Contentservices {}."
            + " Check contentservices";

    /**
     * One placeholder, for the parse error detail.
     */
    public static final String ERROR_FORWARDED_TOKEN = "Error while parsing forwarded JWT token: {}. "
            + "Check the error and attempt to provision again.";

    public static final String UPDATE_ITEM_FAILED = "Cannot update item '{}' "
            + " rights, {}. Check item rights.";

    public static final String UPDATE_PROVISIONED_ITEM_FAILED = "Error updating provisioned item. Check item model.";

    public static final String CREATION_ITEM_FAILED = "Exception creating provisioned newItem. Check item model.";

    public static final String UPDATE_ITEM_RIGHTS_FAILED = "Cannot update item '{}' "
            + " rights, {}. Check item model.";

    public static final String UPDATE_PORTAL_FAILED = "Error updating portal. Check item model.";

    public static final String CREATE_PORTAL_FAILED = "Exception creating portal. Check item model.";

    public static final String UPDATE_PORTAL_RIGHTS_FAILED = "Cannot update item '{}' "
            + " rights, {}. Check item model.";

    public static final String CREATION_PORTAL_ITEM_FAILED = "Exception creating portal item. Check item model.";

    public static final String UPDATE_EXISTING_PORTAL_FAILED = "Error updating portal item. Check item model.";

    public static final String UPDATE_EXISTING_PORTAL_RIGHTS_FAILED = "Cannot update item '{}'"
            + " rights, {}. Check item model.";

    /**
     * Same placeholder shape as NO_HANDLER_FOUND; only the closing hint differs.
     */
    public static final String NO_HANDLERS = "Unable to handle command {}/{},"
            + " no handler for item type {}. Check registered handlers";

    public static final String CS_RESOURCE_NOT_FOUND = "Resource was not found. Check query to contentservices: {}";

    /**
     * Filled with the bundle's item id by ProvisioningDao when the PUT fails with a rest-client
     * error.
     */
    public static final String UPLOAD_BUNDLE_FAILED = "Upload Export bundle failed, for item {}."
            + " Check provisioning logs";

    public static final String ERROR_FETCHING_PORTAL_ITEM = "Error during fetching portal item {} "
            + "for context {}. {}. Check provided data";

    /**
     * Has no placeholders; ProvisioningDao logs it without arguments.
     */
    public static final String PROVISIONING_IS_NOT_ACCESSIBLE = "Provisioning is not accessible."
            + " Check provisioning logs";

    public static final String IO_ERROR_DURING_EXPORT = "Error during creating zip archive with "
            + "item with children model. Check provisioning logs";

    /**
     * Placeholders run package UUID, then item UUID, then the exception message, matching the
     * argument order in ProvisioningFileManager.expandZip.
     */
    public static final String ERROR_EXTRACTING_ZIP = "Failed to extract item zipfile for {}/{}: {}. Check provisioning"
            + " logs";

    /**
     * The third placeholder is the HTTP status code the download received, as logged by
     * ProvisioningPackageLoader.
     */
    public static final String ERROR_RETRIEVING_ITEM = "Failed to retrieve itemfile for {}/{}: HTTP response: {}."
            + " Check provisioning logs";

    /**
     * The third placeholder is the exception message of a failed download.
     */
    public static final String ERROR_DOWNLOADING_ITEM = "Failed to download item zipfile for {}/{}: {}."
            + " Check provisioning logs";

    /**
     * ExperienceConfigurationReader fills it with the configuration file name.
     */
    public static final String ERROR_FILE_PARSING = "Failed to parse {}. Check provisioning logs";

    public static final String IMPORT_BUNDLE_FAILED = "Import experience bundle failed. Check portal logs";

    public static final String GROUPS_IMPORT_FAILED = "Import of groups failed. Check portal logs";

    private ErrorLogEvents() {
        // private constructor to prevent instantiation
    }

}
