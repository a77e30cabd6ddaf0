/*
 * Produces the page chrome through a three-step fallback. First it tries the custom template path,
 * then a fixed default template path, and finally a blank chrome. fetch goes through
 * tryFetchingCustomChrome, which falls back to tryFetchingDefaultChrome on RenderingException,
 * which falls back to DefaultBlankChrome, so a RenderingException is never passed on to callers.
 * Both template paths are read through the same ResourceReader and wrapped in TemplatedChrome.
 */
package com.galdalor.cxp.rendering.domain.context;

import com.galdalor.cxp.rendering.DefaultRenderService;
import com.galdalor.cxp.rendering.domain.chrome.Chrome;
import com.galdalor.cxp.rendering.domain.chrome.DefaultBlankChrome;
import com.galdalor.cxp.rendering.domain.chrome.TemplatedChrome;
import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.exceptions.RenderingException;
import com.galdalor.cxp.rendering.domain.resource.Resource;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChromeContextEnrichment {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultRenderService.class);
    /**
     * The path keeps the literal $(contextRoot) placeholder instead of a resolved root.
     */
    private static final Path DEFAULT_CHROME_PATH = new Path(
        "$(contextRoot)/static/items/portal-client-web/chrome/default-chrome.hbs");

    /**
     * May be null; fetchChromeContent turns null into a RenderingException, so a missing custom
     * path falls through to the default chrome.
     */
    private final Path customChromePath;
    private final ResourceReader resourceReader;

    public ChromeContextEnrichment(Path chromePath, ResourceReader resourceReader) {
        this.customChromePath = chromePath;
        this.resourceReader = resourceReader;
    }

    public Chrome fetch() {
        return tryFetchingCustomChrome();
    }

    private Chrome tryFetchingCustomChrome() {
        try {
            return fetchChromeContent(customChromePath);
        } catch (RenderingException e) {
            // The exception is the last argument after the placeholder values, so SLF4J logs its
            // stack trace along with the message.
            LOGGER.info("Custom chrome '{}' cannot be fetched. Fallback on default visible chrome", customChromePath, e);
            return tryFetchingDefaultChrome();
        }
    }

    private Chrome tryFetchingDefaultChrome() {
        try {
            return fetchChromeContent(DEFAULT_CHROME_PATH);
        } catch (RenderingException e) {
            LOGGER.info("Default chrome '{}' cannot be fetched. Fallback on default blank chrome", DEFAULT_CHROME_PATH, e);
            return new DefaultBlankChrome();
        }
    }

    private Chrome fetchChromeContent(Path chromePath) throws RenderingException {
        // Turning null into the same checked exception lets both fallback levels handle it in one
        // catch.
        if (chromePath == null) {
            throw new RenderingException("Chrome path is null. Cannot fetch chrome.");
        }
        Resource resource = new Resource(chromePath);
        // resource.fetch is where a read failure raises the RenderingException that triggers the
        // next fallback.
        return new TemplatedChrome(resource.fetch(resourceReader));
    }
}
