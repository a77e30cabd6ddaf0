package com.galdalor.cxp.provisioning.service;

import com.galdalor.portal.contentservices.configuration.FileSystemConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipExtractor {
    /**
     * Default logger reference.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ZipExtractor.class);

    private FileSystemConfiguration fileSystemConfiguration;

    public ZipExtractor(FileSystemConfiguration fileSystemConfiguration) {
        this.fileSystemConfiguration = fileSystemConfiguration;
    }

    /**
     * Expands the given zip file.
     *
     * @param itemZip The zip file to expand
     * @param itemUuid The item UUID
     * @return {@link Path} pointing to the expanded Item
     */
    public Path expandZip(Path itemZip, String itemUuid) throws IOException {

        LOG.trace("expandZip()");
        try(InputStream in = new FileInputStream(itemZip.toFile());
            ZipInputStream zipin = new ZipInputStream(in)) {

            // Each call creates a new directory under the configured temp dir, with itemUuid as
            // its name prefix. Only a failed expansion deletes it here; else the caller does.
            Path tempDirectory = Files.createTempDirectory(Paths.get(fileSystemConfiguration.getTempDir()), itemUuid);
            try {
                expandZipFile(zipin, tempDirectory.toFile());
            } catch (IOException e) {
                FileUtils.deleteQuietly(tempDirectory.toFile());
                throw e;
            }
            return tempDirectory;
        }
    }

    /**
     * Processes the contents of the ZipStream.
     *
     * @param zipStream         ZipStream to be processed
     * @param unpackRoot        Directory in which to unpack the ZipStream
     * @throws IOException      If thrown by <code>ZipInputStream</code>
     *
     * @see ZipInputStream#getNextEntry()
     */
    private static void expandZipFile(ZipInputStream zipStream, File unpackRoot) throws IOException {

        ZipEntry entry;
        // Each getNextEntry call moves the stream to the start of the next entry's data. The loop
        // ends when it returns null after the last entry.
        while ((entry = zipStream.getNextEntry()) != null) {
            processZipEntry(zipStream, entry, unpackRoot);
        }
    }

    /**
     * Handles the contents of a single zip entry.
     *
     * @param zipStream         ZipStream to be processed
     * @param zipEntry          The {@link ZipEntry} to process
     * @param unpackRoot        Directory in which to unpack the {@link ZipEntry}
     * @throws IOException      If thrown by <code>ZipInputStream</code>, or if the entry points outside the unpack root
     */
    private static void processZipEntry(ZipInputStream zipStream, ZipEntry zipEntry, File unpackRoot) throws IOException {

        LOG.debug("Unzipping '{}'", zipEntry.getName());
        String path = zipEntry.getName();
        // An empty name resolves to unpackRoot itself, so the entry is skipped rather than written
        // over the root.
        if ("".equals(path)) {
            return;
        }

        // Reject entries that would be written outside the unpack root
        String rootPath = unpackRoot.getCanonicalPath();
        // Canonical paths resolve ".." segments and symlinks, so "../x" ends up outside rootPath.
        String targetPath = new File(unpackRoot, path).getCanonicalPath();
        // The separator suffix stops a sibling from passing: "/tmp/abc123" starts with "/tmp/abc"
        // but not with "/tmp/abc/".
        if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + path);
        }

        if (zipEntry.isDirectory()) {
            new File(unpackRoot, path).mkdirs();
        } else {
            File out = new File(unpackRoot, path);
            // Archives may list a file without a directory entry for its parent, so the parents
            // are created here.
            out.getParentFile().mkdirs();
            try (OutputStream outStream = new FileOutputStream(out)) {
                // The copy stops at the end of the current entry, because the zip stream returns
                // end-of-stream there. The zip stream itself stays open for the next entry.
                IOUtils.copy(zipStream, outStream);
            }
        }
    }
}
