package com.galdalor.cxp.portal;

import com.galdalor.cxp.old.rendering.mustache.MustacheViewResolver;
import com.galdalor.cxp.old.rendering.wrapper.ThreadLocalResponseWrapperFactory;
import com.galdalor.portal.foundation.commons.security.StaticBeanFactory;
import com.galdalor.portal.foundation.commons.security.html.HtmlSanitizer;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The beans of the old server-side rendering ({@code com.galdalor.cxp.old.rendering}) that its package does not declare
 * itself.
 */
@Configuration
public class OldRenderingConfiguration {

    /**
     * Mustache views by name, from {@code <prefix><name><suffix>}. Not named {@code mustacheViewResolver}: Boot's
     * mustache view resolver has that name.
     */
    @Bean
    public MustacheViewResolver contentMustacheViewResolver(@Value("${portal.mustache.prefix}") String prefix,
                                                            @Value("${portal.mustache.suffix}") String suffix) {
        MustacheViewResolver resolver = new MustacheViewResolver();
        resolver.setPrefix(prefix);
        resolver.setSuffix(suffix);
        return resolver;
    }

    @Bean
    public HtmlSanitizer htmlSanitizer() {
        return StaticBeanFactory.getHtmlSanitizer();
    }

    /**
     * Hands each request's response to the content renderer's response wrappers on the request thread, and takes it
     * back when the request ends.
     */
    @Bean
    public Filter responseWrapperFilter() {
        return (request, response, chain) -> {
            ThreadLocalResponseWrapperFactory.initialize((HttpServletResponse) response);
            try {
                chain.doFilter(request, response);
            } finally {
                ThreadLocalResponseWrapperFactory.cleanup();
            }
        };
    }
}
