package com.galdalor.cxp.foundation.provisioning.service;

import static com.galdalor.cxp.foundation.provisioning.logging.ErrorLogEvents.ERROR_EXTRACTING_ZIP;

import com.galdalor.commons.utils.ZipUtil;
import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes care about downloaded provisioning package file manipulations.
 */
public class ProvisioningFileManager {

    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningFileManager.class);

    /**
     * Extracts zipfile into a temporary directory.
     *
     * @return the created temporary directory.
     */
    public Path expandZip(String itemUuid, String packageUuid, Path packagePath) {
        LOG.trace("expandZip()");
        Path itemBaseDirectory = null;
        try {
            // The item uuid is only the name prefix. The caller owns the returned directory and
            // removes it with deleteFileOrFolder; a failed expansion removes it here.
            itemBaseDirectory = Files.createTempDirectory(itemUuid);
            // The whole zip is read into memory before it is unpacked.
            try (InputStream in = new ByteArrayInputStream(FileUtils.readFileToByteArray(packagePath.toFile()));
                 ZipInputStream zipin = new ZipInputStream(in)) {
                ZipUtil.expandZipFile(zipin, itemBaseDirectory.toFile());
            }
            return itemBaseDirectory;
        } catch (IOException e) {
            LOG.error(ERROR_EXTRACTING_ZIP, packageUuid, itemUuid, e.getMessage());
            deleteFileOrFolder(itemBaseDirectory);
            throw new ImportPackageException("I/O error extracting item zip: " + e.getMessage());
        } finally {
            // This runs on success and on failure, so the downloaded zip is always consumed by
            // this call and cannot be expanded twice.
            deleteFileOrFolder(packagePath);
        }
    }

    /**
     * Deletes the provided file or folder.
     *
     * @param tempFilePath Path to the file or directory.
     */
    public void deleteFileOrFolder(Path tempFilePath) {
        // A null path is ignored.
        if (tempFilePath != null) {
            File tempFile = tempFilePath.toFile();
            String name = tempFile.getName();

            String message;
            if (tempFile.isDirectory()) {
                message = "Deleting temporary directory {} for provisioned item. : ";
            } else {
                message = "Deleting temporary zip {} for provisioned item. : ";
            }

            LOG.debug(message, name);
            // deleteQuietly removes directories recursively and swallows any failure, so this
            // method never throws for an undeletable path.
            FileUtils.deleteQuietly(tempFile);
        }
    }
}
