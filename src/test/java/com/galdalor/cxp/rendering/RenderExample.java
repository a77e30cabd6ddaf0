package com.galdalor.cxp.rendering;

import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContextAdapter;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;
import com.galdalor.cxp.rendering.domain.visualitem.json.JsonPage;
import com.galdalor.portal.foundation.integration.resource.impl.RootResourceReader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Renders the example page: page.json of the example folder (by default src/test/example, beside
 * this file's source root) holds a page with two widgets in its "main" area; start files and chrome
 * are read from that folder through the portal's resource reader.
 */
public final class RenderExample {

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "src/test/example");
        VisualItem page = new ObjectMapper().readValue(new File(folder, "page.json"), JsonPage.class);
        GlobalRenderContext context = GlobalRenderContextAdapter.convert(Map.of("contextRoot", "/portal",
            "staticResourcesRoot", "/portal/", "_locale", Locale.ENGLISH), null, null, null);
        RenderService renderService = DefaultRenderService.getInstance(new RootResourceReader(folder));
        System.out.println(renderService.render(page, context));
    }
}
