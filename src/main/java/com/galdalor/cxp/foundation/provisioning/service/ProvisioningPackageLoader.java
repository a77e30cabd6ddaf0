/*
 * Downloads one item zip of a provisioning package into a temporary file.
 * downloadProvisioningPackage expands the importing URL from the registry's provisioning base and
 * adds the caller's authorization header through a request callback. It streams a 200 response
 * body into a fresh temp file and returns its path; the caller owns that file. I/O, illegal-state
 * and rest-client failures become ImportPackageException, and a failed request removes the temp
 * file first.
 */
package com.galdalor.cxp.foundation.provisioning.service;

import com.galdalor.cxp.foundation.provisioning.logging.ErrorLogEvents;
import com.galdalor.portal.commons.configuration.RegistryService;
import com.galdalor.portal.foundation.business.exceptions.ImportPackageException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

/**
 * Loads provisioning .zip package from the Portal Provisioning service.
 *
 */
public class ProvisioningPackageLoader {

    /**
     * Appended to the base URL by plain concatenation; UriTemplate then fills the two variables in
     * the order they appear.
     */
    private static final String PROVISIONING_DOWNLOAD_PACKAGE_URL = "/importing/packages/{package_uuid}/items/{item_uuid}";
    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningPackageLoader.class);
    /**
     * Qualified as the load-balanced template, a different bean from the one ProvisioningDao uses.
     */
    private final RestTemplate restTemplate;
    private final RegistryService registryService;

    /**
     * Injection only constructor.
     *
     * @param restTemplate Bean used to communicate with provisioning services.
     * @param registryService Bean used to retrieve provisioning server registered URL.
     */
    public ProvisioningPackageLoader(@Qualifier("loadBalancedRestTemplate") RestTemplate restTemplate,
            RegistryService registryService) {
        this.restTemplate = restTemplate;
        this.registryService = registryService;
    }

    /**
     * Downloads the item zipfile from provisioning module.
     *
     * @param itemUuid The item UUID.
     * @param packageUuid The package UUID.
     * @param auth The authorization header.
     * @return The downloaded provisioned item path.
     */
    public Path downloadProvisioningPackage(String itemUuid, String packageUuid, String auth) {
        UriTemplate template = new UriTemplate(registryService.getProvisioningUrl() + PROVISIONING_DOWNLOAD_PACKAGE_URL);
        String itemUrl = template.expand(packageUuid, itemUuid).toString();
        LOG.trace("downloadProvisioningPackage({})", itemUrl);

        // The header is added per request, so the shared template carries no auth state between
        // calls.
        RequestCallback requestCallback = request -> request.getHeaders().add(HttpHeaders.AUTHORIZATION, auth);
        try {
            // Created before the request so the extractor has a target; the item UUID is only the
            // name prefix.
            Path provisionedItem = Files.createTempFile(itemUuid, ".zip");

            ResponseExtractor<Void> responseExtractor = response -> {
                if (response.getStatusCode().equals(HttpStatus.OK)) {
                    // REPLACE_EXISTING is needed because createTempFile already made the empty
                    // file. Without it the copy would fail with FileAlreadyExistsException.
                    Files.copy(response.getBody(), provisionedItem, StandardCopyOption.REPLACE_EXISTING);
                } else {
                    // Logs the status code that reached the extractor before failing the download.
                    LOG.error(ErrorLogEvents.ERROR_RETRIEVING_ITEM, packageUuid, itemUuid, response.getStatusCode());
                    throw new ImportPackageException("HTTP error retrieving item data: " + response.getStatusCode());
                }
                // Nothing to return: the result is the file on disk.
                return null;
            };
            // RestTemplate wraps an IOException from the copy as a RestClientException, so that
            // failure also arrives here as a RuntimeException.
            try {
                restTemplate.execute(itemUrl, HttpMethod.GET, requestCallback, responseExtractor);
            } catch (RuntimeException e) {
                // A failed download leaves no temp file behind.
                provisionedItem.toFile().delete();
                // Rethrown unchanged so the outer catch can still log and wrap it.
                throw e;
            }
            // ProvisioningFileManager.expandZip deletes this file after reading it.
            return provisionedItem;
        } catch (IOException | IllegalStateException | RestClientException e) {
            LOG.error(ErrorLogEvents.ERROR_DOWNLOADING_ITEM, packageUuid, itemUuid, e.getMessage());
            // Only the cause's message is kept in the new exception.
            throw new ImportPackageException("Failed to download item zipfile " + e.getMessage());
        }
    }

}
