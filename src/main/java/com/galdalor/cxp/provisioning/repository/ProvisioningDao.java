/*
 * Moves item zip files to and from the provisioning server over HTTP. getItem downloads an item
 * into a temporary file, and storeItem uploads a local file as multipart form data. Both build the
 * URL from the registry's provisioning base URI and the package and item UUIDs, and both send the
 * given auth string as the Authorization header. A RestClientException or IllegalStateException
 * from either call is logged and rethrown as ProvisioningCommunicationException.
 */
package com.galdalor.cxp.provisioning.repository;

import com.galdalor.portal.contentservices.repository.stream.RegistryConfiguration;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ProvisioningDao {
    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningDao.class);

    private final RestTemplate restTemplate;
    private final RegistryConfiguration registryConfiguration;

    public ProvisioningDao(RestTemplate restTemplate, RegistryConfiguration registryConfiguration) {
        this.restTemplate = restTemplate;
        this.registryConfiguration = registryConfiguration;
    }

    /**
     * Returns a temporary zip file that this class deletes only when the download fails; removing
     * it is up to the caller.
     */
    public Path getItem(String packageUuid, String itemUuid, String auth) {
        URI itemUrl = downLoadItemUrl(packageUuid, itemUuid);

        RequestCallback requestCallback = authHeaderRequestCallback(auth);
        ResponseExtractor<Path> responseExtractor = extractZip(packageUuid, itemUuid);
        try {
            // execute hands the open response to extractZip, and the path that extractZip returns
            // becomes the result.
            return restTemplate.execute(itemUrl, HttpMethod.GET, requestCallback, responseExtractor);
        } catch (RestClientException e) {
            LOG.error("Failed to download item zip file for {}/{}: {}",
                    packageUuid,
                    itemUuid,
                    e.getMessage(),
                    e);
            // An IOException from the extractor's copy arrives here wrapped by RestTemplate. The
            // extractor's own ProvisioningCommunicationException is not a RestClientException, so
            // it passes through uncaught.
            throw new ProvisioningCommunicationException("I/O error downloading item zip: " + e.getMessage(), e);
        } catch (IllegalStateException e) {
            // IllegalStateException is treated as the server being unreachable and is mapped to
            // the same exception type.
            LOG.error("Provisioning is not accessible", e);
            throw new ProvisioningCommunicationException("Provisioning server not available during item zip downloading: " + e.getMessage(), e);
        }
    }

    public void storeItem(String packageUuid, String itemUuid, Path path, String auth) {
        URI itemUrl = uploadItemUrl(packageUuid, itemUuid);

        final LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // FileSystemResource reads the file when the request is written, so the path must still
        // exist during the put.
        body.add("file", new FileSystemResource(path.toFile()));

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // auth is used verbatim as the header value, and no scheme prefix is added here.
        headers.set("Authorization", auth);

        final HttpEntity<LinkedMultiValueMap<String, Object>> entity = new HttpEntity<>(body, headers);

        try {
            // put returns nothing, so only an exception signals failure. The local file is not
            // deleted here.
            restTemplate.put(itemUrl, entity);
        } catch (RestClientException e) {
            LOG.error("Failed to upload item zip file for {}/{}: {}",
                    packageUuid,
                    itemUuid,
                    e.getMessage(),
                    e);
            throw new ProvisioningCommunicationException("I/O error uploading item zip: " + e.getMessage(), e);
        } catch (IllegalStateException e) {
            LOG.error("Provisioning is not accessible", e);
            throw new ProvisioningCommunicationException("Provisioning server not available during item zip uploading: " + e.getMessage(), e);
        }
    }

    /**
     * Downloads use a path under importing, while uploads use exporting. Placeholders fill in
     * order, so package p1 and item i2 give base/importing/packages/p1/items/i2.
     */
    private URI downLoadItemUrl(final String packageUuid, final String itemUuid) {
        return UriComponentsBuilder.fromUri(registryConfiguration.provisioningServicesBaseUri())
                .path("/importing/packages/{package_uuid}/items/{item_uuid}")
                .buildAndExpand(packageUuid, itemUuid).toUri();
    }

    private URI uploadItemUrl(final String packageUuid, final String itemUuid) {
        return UriComponentsBuilder.fromUri(registryConfiguration.provisioningServicesBaseUri())
                .path("/exporting/packages/{packageUuid}/items/{itemUuid}")
                .buildAndExpand(packageUuid, itemUuid).toUri();
    }

    /**
     * The header is added rather than set, so an Authorization value already on the request is
     * kept beside it.
     */
    private RequestCallback authHeaderRequestCallback(final String auth) {
        return request -> request.getHeaders().add(
                HttpHeaders.AUTHORIZATION, auth);
    }

    /**
     * Only a 2xx status yields a file. Any other status is logged and raises
     * ProvisioningCommunicationException with the status text.
     */
    private ResponseExtractor<Path> extractZip(String packageUuid, String itemUuid) {
        return response -> {
            if (response.getStatusCode().is2xxSuccessful()) {
                // The name is itemUuid, then a random part, then .zip, in the default temp directory.
                final Path tempFile = Files.createTempFile(itemUuid, ".zip");
                try {
                    // REPLACE_EXISTING is needed because createTempFile has already made the empty
                    // target, and copy would otherwise fail on it.
                    Files.copy(response.getBody(), tempFile, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // The partial file is deleted before rethrowing, so a failed copy leaves
                    // nothing behind.
                    Files.deleteIfExists(tempFile);
                    throw e;
                }
                return tempFile;
            } else {
                LOG.error("Failed to extract item file for {}/{}: {}",
                        packageUuid,
                        itemUuid,
                        response.getStatusText());
                throw new ProvisioningCommunicationException("HTTP error retrieving item data: " + response.getStatusText());
            }
        };
    }
}
