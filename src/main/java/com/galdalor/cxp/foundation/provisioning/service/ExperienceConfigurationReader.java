/*
 * Parses experience-configuration.json from an expanded package directory into
 * ExperienceConfiguration objects. read checks that the file exists as a non-directory and parses
 * it into a JSON tree with the injected mapper. getExperiencesConfiguration then walks the
 * experiences node, turning each element into a name plus a set of string key/value properties. A
 * missing file, malformed JSON or a tree of unexpected shape is logged and reported as
 * ImportPackageException.
 */
package com.galdalor.cxp.foundation.provisioning.service;

import static com.galdalor.cxp.foundation.provisioning.logging.ErrorLogEvents.ERROR_FILE_PARSING;

import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;
import com.galdalor.portal.foundation.domain.conceptual.ConfigurationProperty;
import com.galdalor.portal.foundation.domain.model.ExperienceConfiguration;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for reading experience configuration from the package file experience-configuration.json
 */
public class ExperienceConfigurationReader {

    private static final Logger LOG = LoggerFactory.getLogger(ExperienceConfigurationReader.class);

    /**
     * Looked up directly under the directory given to read.
     */
    private static final String EXPERIENCE_CONFIGURATION_JSON = "experience-configuration.json";

    private static final String EXPERIENCES_NODE = "experiences";
    private static final String EXPERIENCE_NAME_NODE = "name";
    private static final String EXPERIENCE_CONFIGURATION_NODE = "configuration";

    private final ObjectMapper mapper;

    /**
     * Init experience configuration reader
     *
     * @param mapper - object mapper to parse json files
     */
    public ExperienceConfigurationReader(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Read experience configurations from files presented in the package
     *
     * @param itemBaseDirectory Path to the package that contains configuration file.
     * @return - list of experiences configuration.ExperienceConfiguration.class
     */
    public List<ExperienceConfiguration> read(File itemBaseDirectory) {
        LOG.trace("getExperiencesConfiguration()");
        File experienceConfiguration = new File(itemBaseDirectory, EXPERIENCE_CONFIGURATION_JSON);

        // A directory that has the configuration file's name counts as missing.
        if (experienceConfiguration.exists() && !experienceConfiguration.isDirectory()) {
            try {
                JsonNode configurationNode = mapper.readTree(experienceConfiguration);
                return getExperiencesConfiguration(configurationNode);
            } catch (IOException | IllegalArgumentException | NullPointerException e) {
                LOG.error(ERROR_FILE_PARSING, EXPERIENCE_CONFIGURATION_JSON);
                throw new ImportPackageException("Exception while parsing experience configuration: " + e.getMessage());
            }
        } else {
            // A missing file is logged only at trace level but still fails the import.
            LOG.trace("{} is missing.", EXPERIENCE_CONFIGURATION_JSON);
            throw new ImportPackageException(String.format("%s file is missing", EXPERIENCE_CONFIGURATION_JSON));
        }
    }

    private List<ExperienceConfiguration> getExperiencesConfiguration(JsonNode experiencesConfigurationNode) {
        // Example: {"experiences":[{"name":"a","configuration":{"k":"v"}}]} yields one
        // configuration named a with property k=v. An empty experiences array yields an empty
        // list.
        return StreamSupport.stream(experiencesConfigurationNode.get(EXPERIENCES_NODE).spliterator(), false)
                            .map(this::toExperienceConfiguration)
                            .collect(Collectors.toList());
    }

    private ExperienceConfiguration toExperienceConfiguration(JsonNode experienceConfigurationNode) {
        // textValue returns null when name is not a JSON string, so a numeric name becomes a null
        // experience name.
        String experienceName = experienceConfigurationNode.get(EXPERIENCE_NAME_NODE).textValue();
        JsonNode configurationNode = experienceConfigurationNode.get(EXPERIENCE_CONFIGURATION_NODE);
        Set<ConfigurationProperty> configurationProperties = toConfigurationProperties(configurationNode);
        return new ExperienceConfiguration(experienceName, configurationProperties);
    }

    private Set<ConfigurationProperty> toConfigurationProperties(JsonNode configurationNode) {
        // A missing configuration field makes convertValue return null. That then fails at
        // entrySet with a NullPointerException, which read handles.
        Map<String, String> configurationMap = mapper.convertValue(configurationNode,
                new TypeReference<Map<String, String>>() {});

        // Collected into a set, so the order of the JSON keys is not kept.
        return configurationMap.entrySet()
                               .stream()
                               .map(entry -> new ConfigurationProperty(entry.getKey(), entry.getValue()))
                               .collect(Collectors.toSet());
    }
}
