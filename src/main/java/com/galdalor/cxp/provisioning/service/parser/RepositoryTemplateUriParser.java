/*
 * Extracts the portal name from a URI shaped like portal:/portals/{portalName}, so
 * "portal:/portals/main" yields "main". A URI that does not match the template raises an
 * IllegalArgumentException whose message names both the URI and the expected format.
 */
package com.galdalor.cxp.provisioning.service.parser;

import org.springframework.stereotype.Component;
import org.springframework.web.util.UriTemplate;

/**
 * Parses the portal name from a portal URI.
 *
 */
@Component("repositoryTemplateUriParser")
public class RepositoryTemplateUriParser implements ItemUriParser<String> {

    private static final String URI_TEMPLATE_PORTAL = "portal:/portals/{portalName}";

    private static final String INVALID_URI_ERROR = "Invalid uri '%s'. Uri should have the following format: '%s'";

    @Override
    public String parse(String uri) {
        UriTemplate uriTemplate = new UriTemplate(URI_TEMPLATE_PORTAL);
        if (uriTemplate.matches(uri)) {
            return uriTemplate.match(uri).get("portalName");
        }
        throw new IllegalArgumentException(String.format(INVALID_URI_ERROR, uri, URI_TEMPLATE_PORTAL));

    }
}
