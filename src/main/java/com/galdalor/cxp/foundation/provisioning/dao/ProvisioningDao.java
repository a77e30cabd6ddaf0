/*
 * Uploads an export bundle to the Provisioning service as an HTTP PUT of a multipart form.
 * sendExportBundle builds the target address from the registry's provisioning URL plus the
 * bundle's package and item UUIDs. createRequest wraps the bundle binaries and the caller's
 * authorization header, and the injected rest template sends the result. Rest-client and
 * illegal-state failures are logged and rethrown as ProvisioningCommunicationException, while a
 * malformed base URL surfaces as FoundationRuntimeException.
 */
package com.galdalor.cxp.foundation.provisioning.dao;

import com.galdalor.cxp.foundation.provisioning.logging.ErrorLogEvents;
import com.galdalor.cxp.provisioning.messaging.exporting.ExportBundle;
import com.galdalor.portal.commons.configuration.RegistryService;
import com.galdalor.portal.foundation.commons.exceptions.FoundationRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * DAO that handles Provisioning service online access.
 */
@Component
public class ProvisioningDao {

    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningDao.class);
    /**
     * Qualified as the provisioning-specific template; every upload goes through it.
     */
    private final RestTemplate restTemplate;
    private final RegistryService registryService;

    /**
     * Relative path with no leading slash, so resolveURI appends it below the base URL's path
     * instead of replacing that path.
     */
    private static final String EXPORT_ENDPOINT = "exporting/packages/";

    /**
     * Injection constructor.
     *
     * @param restTemplate Bean used to communicate with Provisioning services.
     * @param registryService Bean used to retrieve provisioning server registered URL.
     */
    @Autowired
    public ProvisioningDao(@Qualifier("provisioningRestTemplate") RestTemplate restTemplate,
            RegistryService registryService) {
        this.restTemplate = restTemplate;
        this.registryService = registryService;
    }

    /**
     * Sends the export bundle (content with archive) to Provisioning service. Throws Exception in case of an error.
     *
     * @param bundle The export bundle.
     * @param authHeader The authorization header values.
     */
    public void sendExportBundle(ExportBundle bundle, String authHeader) {
        // For package p1 and item i1 this gives exporting/packages/p1/items/i1.
        String destination = EXPORT_ENDPOINT + bundle.getPackageUuid() + "/items/" + bundle.getItemUuid();
        // The base URL is read from the registry on each call. resolveURI runs before the try
        // block, so its exception reaches the caller unwrapped.
        URI uri = resolveURI(registryService.getProvisioningUrl(), destination);

        HttpEntity requestEntity = createRequest(authHeader, bundle);

        try {
            // PUT returns nothing; success is simply the absence of an exception.
            restTemplate.put(uri, requestEntity);
        } catch (RestClientException e) {
            // Logs the item id rather than its UUID, then wraps the client error, keeping it as
            // the cause.
            LOG.error(ErrorLogEvents.UPLOAD_BUNDLE_FAILED, bundle.getItemId());
            throw new ProvisioningCommunicationException(
                    "I/O error uploading item zip: " + e.getMessage(), e);
        } catch (IllegalStateException ex) {
            LOG.error(ErrorLogEvents.PROVISIONING_IS_NOT_ACCESSIBLE);
            throw new ProvisioningCommunicationException(
                    "Provisioning server not available during item zip downloading: " + ex.getMessage(), ex);
        }
    }

    private HttpEntity createRequest(String authHeader, ExportBundle bundle) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.add(HttpHeaders.AUTHORIZATION, authHeader);

        MultiValueMap<String, Object> requestMap = new LinkedMultiValueMap<>();
        // The override gives the part a filename, the item id. A plain ByteArrayResource has none,
        // and Spring's form converter then writes the part without a filename, so it would not go
        // out as a file upload.
        requestMap.add("file", new ByteArrayResource(bundle.getBinaries()) {

            @Override
            public String getFilename() {
                return bundle.getItemId();
            }
        });

        return new HttpEntity<>(requestMap, headers);
    }

    private URI resolveURI(String root, String suffix) {
        try {
            // It's important to have trailing slash when using URI#resolve
            return new URI(root + '/').resolve(suffix);
        } catch (URISyntaxException e) {
            // A root that is not a valid URI is wrapped in the unchecked
            // FoundationRuntimeException.
            throw new FoundationRuntimeException(e);
        }
    }

}
