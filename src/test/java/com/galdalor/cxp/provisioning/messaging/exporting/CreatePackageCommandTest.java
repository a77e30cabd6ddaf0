/*
 * Checks that a package command read from JSON by a plain Jackson ObjectMapper gives back its
 * uuid, a typed field filter and boolean options, and that an option it does not hold comes back
 * empty.
 */
package com.galdalor.cxp.provisioning.messaging.exporting;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.portal.foundation.domain.model.FieldFilterDefinition;
import com.galdalor.portal.foundation.domain.model.FilterDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class CreatePackageCommandTest {

    @Test
    void readsFieldFiltersAndOptionsFromJson() throws Exception {
        // The fieldFilters entry sets field, comparison and value; properties holds the option as
        // the string "true", not a JSON boolean.
        String json = "{\"packageUuid\":\"p1\",\"portalName\":\"retail\",\"itemType\":\"experienceCatalogItem\","
            + "\"fieldFilters\":[{\"field\":\"name\",\"comparisonParameter\":\"EQUALS\",\"value\":\"banner\"}],"
            + "\"properties\":{\"includeGroups\":\"true\"}}";

        CreatePackageCommand command = new ObjectMapper().readValue(json, CreatePackageCommand.class);

        assertThat(command.getPackageUuid()).isEqualTo("p1");
        assertThat(command.hasFilters()).isTrue();
        // The one filter must be read as a FieldFilterDefinition, or this cast fails.
        FieldFilterDefinition filter = (FieldFilterDefinition) command.getFilters().get(0);
        assertThat(filter.getField()).isEqualTo("name");
        assertThat(filter.getComparisonParameter()).isEqualTo(FilterDefinition.ComparisonParameter.EQUALS);
        assertThat(filter.getValue()).isEqualTo("banner");
        // A property holding "true" gives Optional of true.
        assertThat(command.booleanOption("includeGroups")).contains(true);
        // A key missing from properties gives an empty Optional, not false.
        assertThat(command.booleanOption("includeSharedContent")).isEmpty();
    }
}
