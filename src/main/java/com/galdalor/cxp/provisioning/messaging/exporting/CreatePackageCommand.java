package com.galdalor.cxp.provisioning.messaging.exporting;

import com.galdalor.cxp.provisioning.messaging.AbstractItemCommand;
import com.galdalor.portal.foundation.domain.model.FilterDefinition;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Command with the requirements to generate a package for a specific portal item.
 *
 */
public final class CreatePackageCommand extends AbstractItemCommand {

    private final String portalName;
    private final String itemName;
    private final String itemType;
    private final List<FilterDefinition> filters;
    /**
     * Not final: withProperty may create and mutate this map, so an instance can change after
     * construction.
     */
    private Map<String, String> properties;

    /**
     * Builds an instance with the required attributes.
     *
     * @param packageUuid identifier of the package used to track this operation thought the messaging infrastructure
     * @param portalName  portal the specific item belongs to
     * @param itemName    specified in the item, not its identifier
     * @param itemType    The provisionable item type.
     */
    public CreatePackageCommand(
        String packageUuid,
        String portalName,
        String itemName,
        String itemType) {
        // Filters and properties start as null; hasFilters and booleanOption treat null as absent.
        this(packageUuid, portalName, itemName, itemType, null, null);
    }

    /**
     * Builds specifying all attributes. This constructor is intended to be used for as a Jackson creator.
     */
    @JsonCreator
    public CreatePackageCommand(@JsonProperty("packageUuid") String packageUuid,
                                @JsonProperty("portalName") String portalName,
                                @JsonProperty("itemName") String itemName,
                                @JsonProperty("itemType") String itemType,
                                @JsonProperty("fieldFilters") List<FilterDefinition> filters,
                                @JsonProperty("properties") Map<String, String> properties) {
        super(packageUuid);
        this.portalName = portalName;
        this.itemName = itemName;
        this.itemType = itemType;
        // Lists and maps are stored as given, not copied, so later changes by the caller show
        // through.
        this.filters = filters;
        this.properties = properties;
    }

    public String getPortalName() {
        return portalName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public List<FilterDefinition> getFilters() {
        return filters;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Mutates this command and returns it for chaining; a repeated key replaces the earlier value.
     */
    public CreatePackageCommand withProperty(String key, String value) {
        if (properties == null) {
            properties = Maps.newHashMap();
        }

        properties.put(key, value);
        return this;
    }

    /**
     * Returns the boolean value of a property, if present.
     *
     * @param optionKey key of property to retrieve
     * @return <code>true</code> if present and <code>true</code>
     *         <br><br>
     *         <code>false</code> if present and <code>false</code>
     *         <br><br>
     *         <code>Optional.empty()</code> if not present
     */
    public Optional<Boolean> booleanOption(String optionKey) {
        // containsKey is used, so a key mapped to null still counts as present.
        if (properties != null && properties.containsKey(optionKey)) {
            String optionValue = properties.get(optionKey);
            // Boolean.valueOf is true only for "true" in any case; "TRUE" gives true, while "yes"
            // or null give Optional.of(false), not empty.
            return Optional.of(Boolean.valueOf(optionValue));
        }

        return Optional.empty();
    }

    /**
     * @return <code>true</code> if the fields filters are not null and not empty
     */
    public boolean hasFilters() {
        return filters != null && !filters.isEmpty();
    }
}
