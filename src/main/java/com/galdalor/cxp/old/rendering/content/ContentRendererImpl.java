/*
 * Renders an in-memory Mustache template string against a model and passes HTML through a
 * sanitizer. renderTemplate asks the injected view resolver to compile the string into a View. It
 * then renders that View with the current servlet request into a response wrapper from the
 * thread-local factory and returns the text the wrapper captured. It needs a servlet request bound
 * to the calling thread. sanitize picks the design-mode rules or the normal rules from the
 * thread-local request context.
 */
package com.galdalor.cxp.old.rendering.content;

import com.galdalor.cxp.old.rendering.mustache.MustacheViewResolver;
import com.galdalor.cxp.old.rendering.wrapper.BackbaseHttpServletResponseWrapper;
import com.galdalor.cxp.old.rendering.wrapper.ThreadLocalResponseWrapperFactory;
import com.galdalor.portal.foundation.business.utils.context.ThreadLocalRequestContext;
import com.galdalor.portal.foundation.commons.security.html.HtmlSanitizer;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.View;

@Deprecated
@Component
public class ContentRendererImpl implements ContentRenderer {

	private final MustacheViewResolver templateViewResolver;
	private final HtmlSanitizer sanitizer;


	@Autowired
	public ContentRendererImpl(MustacheViewResolver mustacheViewResolver, HtmlSanitizer sanitizer) {
		this.templateViewResolver = mustacheViewResolver;
		this.sanitizer = sanitizer;
	}

	/**
	 * @see ContentRenderer#renderTemplate(Map, String)
	 */
	@Override
	public String renderTemplate(Map<String, Object> model, String template) throws Exception {
		// The view writes into this wrapper rather than into a real response, and getResult hands
		// back what was written.
		BackbaseHttpServletResponseWrapper responseWrapper = ThreadLocalResponseWrapperFactory.createResponseWrapper();
		// currentRequestAttributes throws IllegalStateException when no request is bound to this
		// thread, so this method fails outside request handling.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();

		// buildTemplateView compiles the string on every call, so nothing compiled here is cached
		// between renders.
		View contentRenderingView = resolveTemplateView(template);

		contentRenderingView.render(model, request, responseWrapper);

		return responseWrapper.getResult();
	}

	@Override
	public String sanitize(String html) {
		// The sanitizer applies different rules depending on whether the current request context
		// is in design mode.
		if (ThreadLocalRequestContext.getContext().isDesignMode()) {
			return sanitizer.sanitizeForDesignMode(html);
		}
		return sanitizer.sanitize(html);
	}

	private View resolveTemplateView(String viewInput) throws Exception {
		return this.templateViewResolver.buildTemplateView(viewInput);
	}


}
