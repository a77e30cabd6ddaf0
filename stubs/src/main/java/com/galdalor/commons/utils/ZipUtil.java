/*
 * Stand-in for the outside commons library: zip helpers.
 */
package com.galdalor.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Unpacks every entry into the folder; an entry that would land outside it is refused.
     */
    public static void expandZipFile(ZipInputStream zip, File folder) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            Path target = root.resolve(entry.getName()).normalize();
            if (!target.startsWith(root)) {
                throw new IOException("Zip entry outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                Files.createDirectories(target.getParent());
                Files.copy(zip, target);
            }
        }
    }

    /**
     * @return the zip of the folder's files, named relative to the folder
     */
    public static byte[] zipDirectoryContent(File folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        org.zeroturnaround.zip.ZipUtil.pack(folder, bytes);
        return bytes.toByteArray();
    }
}
