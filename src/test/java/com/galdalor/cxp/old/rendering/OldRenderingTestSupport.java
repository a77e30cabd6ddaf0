/*
 * Base of the old rendering tests: it boots the portal service on the test binder, with templates
 * from the test resources, and offers helpers. inRequest runs work inside a mock request that
 * passes through the response wrapper filter, with the request bound to the thread. teaser builds
 * a widget with one property of each kind the templates use, and saveLink stores a link and
 * returns its uuid. The link service is a spy, so a test can make single calls fail while the rest
 * run normally.
 */
package com.galdalor.cxp.old.rendering;

import com.galdalor.cxp.old.rendering.content.ContentRenderer;
import com.galdalor.cxp.old.rendering.contenttemplate.ContentTemplateRenderer;
import com.galdalor.cxp.portal.PortalApplication;
import com.galdalor.portal.foundation.business.service.LinkBusinessService;
import com.galdalor.portal.foundation.business.service.impl.ItemStore;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.model.Link;
import com.galdalor.portal.foundation.domain.model.Widget;

import java.util.concurrent.Callable;

import javax.servlet.Filter;
import javax.servlet.ServletException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The portal service's context on the test binder, with templates from the test resources: content templates under
 * {@code portal-root}, mustache views under {@code templates}. The link service is a spy.
 */
@SpringBootTest(classes = PortalApplication.class, properties = {"spring.config.name=portal",
    "portal.resource-root=classpath:portal-root"})
@Import(TestChannelBinderConfiguration.class)
public abstract class OldRenderingTestSupport {

    // As a spy, the service lets a test stub one uuid, as with the denied link, while other calls
    // go through the real service.
    @SpyBean
    protected LinkBusinessService linkBusinessService;

    @Autowired
    protected ContentRenderer contentRenderer;
    @Autowired
    protected ContentTemplateRenderer contentTemplateRenderer;
    @Autowired
    protected ItemStore store;
    @Autowired
    protected WebApplicationContext context;
    // If several Filter beans exist, Spring picks the one whose bean name matches this field name.
    @Autowired
    private Filter responseWrapperFilter;

    /**
     * Runs the work within one mock request, through the portal's response wrapper filter.
     */
    protected <T> T inRequest(Callable<T> work) throws Exception {
        // Creates a request on the real servlet context and binds it to the thread, so code
        // reading RequestContextHolder finds it.
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        // A one-slot array lets the lambda hand back its result, since captured locals must be
        // effectively final.
        Object[] result = new Object[1];
        try {
            // The work runs as the filter chain, so it sees whatever the filter sets up around the
            // response.
            responseWrapperFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
                try {
                    result[0] = work.call();
                } catch (Exception e) {
                    // The chain may throw only IOException or ServletException, so any failure of
                    // the work is wrapped here and unwrapped below.
                    throw new ServletException(e);
                }
            });
        } catch (ServletException e) {
            // Rethrows the work's own exception, so tests see, for example,
            // FoundationIllegalArgumentException rather than the wrapper.
            throw (Exception) e.getCause();
        } finally {
            // Always unbinds the request, so a later call meant to run outside a request finds
            // none.
            RequestContextHolder.resetRequestAttributes();
        }
        // Unchecked cast, so the caller's type parameter decides the result type.
        return (T) result[0];
    }

    /**
     * @return a widget with the text property title, the nested a.b, the content reference banner to document
     * doc-1 and the link reference home to the given uuid
     */
    protected Widget teaser(String linkUuid) {
        // Each property is stored under its full name, so "a.b" is one entry and the template sees
        // it as nested.
        Widget widget = new Widget();
        widget.setName("teaser");
        property(widget, "title", PropertyType.STRING, "Spring <sale>");
        property(widget, "a.b", PropertyType.STRING, "nested");
        property(widget, "banner", PropertyType.CONTENT_REF, "cs:contentRepository:doc-1");
        property(widget, "home", PropertyType.LINK_REF, linkUuid);
        return widget;
    }

    protected String saveLink(String name, String itemRef) {
        Link link = new Link();
        link.setName(name);
        link.setItemRef(itemRef);
        // Saved under example-portal; the returned uuid is what teaser's home property refers to.
        return store.save("example-portal", link).getUuid();
    }

    private void property(Widget widget, String name, PropertyType type, String value) {
        // Replaces any earlier property of the same name.
        widget.getPropertyDefinitions().put(name, new ItemProperty(name, type, value));
    }
}
