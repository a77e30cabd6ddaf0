/*
 * Reads the temporary folder from the contentservices.filesystem.temp-dir property and creates it,
 * along with any missing parents, while the bean is constructed.
 */
package com.galdalor.portal.contentservices.configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The folder for temporary files (downloaded, unpacked and exported packages); created when absent.
 */
@Component
public class FileSystemConfiguration {

    private final String tempDir;

    public FileSystemConfiguration(@Value("${contentservices.filesystem.temp-dir}") String tempDir) throws IOException {
        // The folder is created before the field is set, so a folder that cannot be made fails
        // bean creation with IOException.
        Files.createDirectories(Paths.get(tempDir));
        this.tempDir = tempDir;
    }

    public String getTempDir() {
        return tempDir;
    }
}
