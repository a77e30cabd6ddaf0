/*
 * Pulls the portal name out of a portal-scheme URI by matching it against a fixed path template.
 * Any other shape is rejected with a message showing the expected format.
 */
package com.galdalor.cxp.foundation.provisioning.service.parser;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriTemplate;

/**
 * Simple parser of uri for experience template. Retrieve the portal name.
 *
 */
@Component("experienceTemplateUriParser")
public class ExperienceTemplateItemUriParser extends AbstractItemUriParser<String> {

    private static final String URI_TEMPLATE = "portal:/portals/{portalName}";
    private static final String INVALID_URI_ERROR = "Invalid uri '%s'. Uri should have the following format: '%s'";

    @Override
    public String extract(UriComponents uriComponents) {
        UriTemplate uriTemplate = new UriTemplate(URI_TEMPLATE);
        String uri = uriComponents.toUriString();
        // For example, 'portal:/portals/main' still matches after toUriString rebuilds it, so
        // 'main' is returned; a URI with a different path falls through to the exception.
        if (uriTemplate.matches(uri)) {
            Map<String, String> match = uriTemplate.match(uri);
            return match.get("portalName");
        }
        throw new IllegalArgumentException(String.format(INVALID_URI_ERROR, uri, URI_TEMPLATE));
    }
}
