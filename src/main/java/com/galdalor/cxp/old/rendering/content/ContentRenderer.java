package com.galdalor.cxp.old.rendering.content;

import java.util.Map;

@Deprecated
public interface ContentRenderer {

    /**
     * Renders a template using a given model.
     *
     * @param model model to be used as input data
     * @param template template
     * @return rendered template
     * @throws Exception if something goes wrong
     */
    String renderTemplate(Map<String, Object> model, String template) throws Exception;

    /**
     * Sanitizes HTML to mitigate XSS threats.
     *
     * @param html
     *            HTML to be sanitized
     * @return sanitized HTML
     */
    String sanitize(String html);

}
