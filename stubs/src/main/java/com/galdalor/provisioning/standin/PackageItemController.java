/*
 * Stand-in for the outside Provisioning service, the server that commands the portal and the
 * content services: package items are read from one folder and exported items written to another,
 * each as <packageUuid>/<itemUuid>.zip.
 */
package com.galdalor.provisioning.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Answers a GET of a package item with the file <packageUuid>/<itemUuid>.zip under the packages
 * folder, or 404 when no regular file lies there. A PUT stores the multipart part named file under
 * the exports folder by the same naming, creating its package folder first.
 */
@RestController
public class PackageItemController {

    private static final Logger LOG = LoggerFactory.getLogger(PackageItemController.class);

    private final Path packagesDir;
    private final Path exportsDir;

    public PackageItemController(@Value("${standin.packages-dir}") Path packagesDir,
            @Value("${standin.exports-dir}") Path exportsDir) {
        this.packagesDir = packagesDir;
        this.exportsDir = exportsDir;
    }

    @GetMapping("/importing/packages/{packageUuid}/items/{itemUuid}")
    public ResponseEntity<Resource> getItem(@PathVariable String packageUuid, @PathVariable String itemUuid) {
        Path file = packagesDir.resolve(packageUuid).resolve(itemUuid + ".zip");
        LOG.info("GET {}", file);
        if (!Files.isRegularFile(file)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).body(new FileSystemResource(file));
    }

    @PutMapping("/exporting/packages/{packageUuid}/items/{itemUuid}")
    public ResponseEntity<Void> storeItem(@PathVariable String packageUuid, @PathVariable String itemUuid,
            @RequestPart("file") MultipartFile file) throws IOException {
        Path target = exportsDir.resolve(packageUuid).resolve(itemUuid + ".zip");
        Files.createDirectories(target.getParent());
        file.transferTo(target.toAbsolutePath());
        LOG.info("Stored {} ({} bytes)", target, file.getSize());
        return ResponseEntity.ok().build();
    }
}
