/*
 * Holds the temporary directory passed at construction; the final field means it never changes
 * afterwards.
 */
package com.galdalor.portal.commons.configuration;

import java.io.File;

/**
 * The portal's folders on disk.
 */
public class FileSystemProperties {

    private final File tempDir;

    public FileSystemProperties(File tempDir) {
        this.tempDir = tempDir;
    }

    public File getTempDir() {
        return tempDir;
    }
}
