package com.galdalor.cxp.old.rendering.contenttemplate;

import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.integration.resource.content.dto.Document;

import java.util.Map;

@Deprecated
public interface ContentTemplateRenderer {

    /**
     * Render a template of a widget providing the Documents referenced by model
     *
     * @param widget the widget to be rendered
     * @param templatePath the path to the widget template to be used
     * @param contentItems map with Document with all documents referenced in the widget model
     * @return rendered template
     * @throws Exception if rendering fails
     */
    String render(Widget widget, String templatePath, Map<String, Document> contentItems) throws Exception;
}
