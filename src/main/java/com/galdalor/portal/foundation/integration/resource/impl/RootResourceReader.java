package com.galdalor.portal.foundation.integration.resource.impl;

import com.galdalor.portal.foundation.integration.resource.CanonicalPath;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads resources from the files under a root folder. {@code $(contextRoot)} in a path stands for
 * that folder. It keeps no state but the root, so one instance serves every thread.
 */
public class RootResourceReader implements ResourceReader {

    private static final String CONTEXT_ROOT = "$(contextRoot)";

    private final Path root;

    public RootResourceReader(File root) {
        this.root = root.toPath().toAbsolutePath().normalize();
    }

    /**
     * @throws FileNotFoundException when no file lies at the path under the root
     */
    @Override
    public String readAsString(CanonicalPath path) throws IOException {
        String relative = StringUtils.stripStart(path.getPath().replace(CONTEXT_ROOT, ""), "/");
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            throw new FileNotFoundException("No resource at " + path);
        }
        return Files.readString(file);
    }
}
