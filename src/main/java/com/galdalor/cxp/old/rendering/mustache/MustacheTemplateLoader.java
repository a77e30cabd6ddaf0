/*
 * Supplies Mustache templates by name as UTF-8 readers from Spring's ResourceLoader, after adding
 * a configured prefix and suffix. Spring injects the ResourceLoader through ResourceLoaderAware.
 * MustacheViewResolver copies its own prefix and suffix in during afterPropertiesSet, then uses
 * this loader both for compiled named views and as its compiler's loader.
 */
package com.galdalor.cxp.old.rendering.mustache;

import com.samskivert.mustache.Mustache;

import java.io.InputStreamReader;
import java.io.Reader;

import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Deprecated
@Component
public class MustacheTemplateLoader implements ResourceLoaderAware, Mustache.TemplateLoader {

    private static final String DEFAULT_ENCODING = "UTF-8";

    private String prefix = "";
    private String suffix = "";

    /**
     * Must be injected before getTemplate is called, since it is dereferenced without a null
     * check.
     */
    private ResourceLoader resourceLoader;


    public void setResourceLoader(ResourceLoader pResourceLoader) {
        this.resourceLoader = pResourceLoader;
    }

    public void setPrefix(String pPrefix) {
        this.prefix = pPrefix;
    }

    public void setSuffix(String pSuffix) {
        this.suffix = pSuffix;
    }

    public Reader getTemplate(String name) throws Exception {
        // Prefix and suffix are only added when missing, so already-qualified names pass through.
        // With "/t/" and ".html", "card" becomes "/t/card.html" and "/t/card.html" stays as is.
        // The default empty strings leave names unchanged.
        if (!name.startsWith(prefix)) {
            name = prefix + name;
        }
        if (!name.endsWith(suffix)) {
            name = name + suffix;
        }

        Resource resource = resourceLoader.getResource(name);
        if (resource.exists()) {
            return new InputStreamReader(resource.getInputStream(), DEFAULT_ENCODING);
        } else {
            // Returns null for a missing resource instead of throwing; the resolver then leaves
            // its view without a template.
            return null;
        }

    }
}
