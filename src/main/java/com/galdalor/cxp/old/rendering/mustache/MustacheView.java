/*
 * Spring View that writes a compiled Mustache template to the response writer. Before executing,
 * it sets the content type and adds an "apiRoot" entry computed from the request to the model.
 * checkResource reports the view usable only once a template is set.
 */
package com.galdalor.cxp.old.rendering.mustache;

import com.galdalor.portal.foundation.business.utils.RequestUtils;
import com.samskivert.mustache.Template;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractTemplateView;

@Deprecated
public class MustacheView extends AbstractTemplateView {

    private Template template;


    @Override
    protected void renderMergedTemplateModel(Map<String, Object> model, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        // The content type is set before getWriter is called so that its character encoding
        // applies to the writer.
        response.setContentType(getContentType());
        // api root
        model.put("apiRoot", RequestUtils.getApiRoot(request));
        // The "apiRoot" entry put just before this line replaces any value with that key in the
        // model.
        this.template.execute(model, response.getWriter());
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template pTemplate) {
        this.template = pTemplate;
    }

    @Override
    public boolean checkResource(Locale locale) throws Exception {
        // When this returns false, Spring's URL-based resolver treats the view as not found, which
        // is the case when the loader found no template file.
        return this.template != null;
    }

}
