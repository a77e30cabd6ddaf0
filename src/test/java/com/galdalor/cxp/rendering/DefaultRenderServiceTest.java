/*
 * Renders visual items with the default render service over the files of src/test/example and
 * checks the HTML through Jsoup selectors. The items come from JSON (the example page, a page with
 * broken parts, a lone widget) or from portal domain items that the adapter turns into a visual
 * tree. Each one goes through the same render helper with the same global context. A parameterized
 * case checks which media type the widget configuration builder gives a start file by its name.
 */
package com.galdalor.cxp.rendering;

import static org.assertj.core.api.Assertions.assertThat;

import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfigurationBuilder;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContext;
import com.galdalor.cxp.rendering.domain.context.GlobalRenderContextAdapter;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItem;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItemAdapter;
import com.galdalor.cxp.rendering.domain.visualitem.json.JsonPage;
import com.galdalor.cxp.rendering.domain.visualitem.json.JsonWidget;
import com.galdalor.portal.foundation.domain.conceptual.Item;
import com.galdalor.portal.foundation.domain.conceptual.ItemProperty;
import com.galdalor.portal.foundation.domain.conceptual.PropertyType;
import com.galdalor.portal.foundation.domain.model.Container;
import com.galdalor.portal.foundation.domain.model.Page;
import com.galdalor.portal.foundation.domain.model.Widget;
import com.galdalor.portal.foundation.integration.resource.impl.RootResourceReader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DefaultRenderServiceTest {

    /**
     * A relative path, so it resolves against the working directory and the tests must run from
     * the module root.
     */
    private static final File EXAMPLE = new File("src/test/example");
    /**
     * One service instance for all tests, reading start files and chrome from the example folder.
     */
    private static final RenderService RENDER_SERVICE = DefaultRenderService.getInstance(new RootResourceReader(EXAMPLE));
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The global context holds contextRoot /portal, staticResourcesRoot /portal/ and the English
     * locale, passed as a HashMap with the other three arguments null. The rendered string is
     * parsed by Jsoup so selectors can query it.
     */
    private static Document render(VisualItem item) {
        GlobalRenderContext context = GlobalRenderContextAdapter.convert(new HashMap<>(Map.of("contextRoot", "/portal",
            "staticResourcesRoot", "/portal/", "_locale", Locale.ENGLISH)), null, null, null);
        return Jsoup.parse(RENDER_SERVICE.render(item, context));
    }

    @Test
    void rendersAPageBuiltFromJson() throws IOException {
        Document html = render(MAPPER.readValue(new File(EXAMPLE, "page.json"), JsonPage.class));

        // Every later check works inside this element, so a page without main fails here with a
        // null.
        Element main = html.selectFirst("main");
        // Placed by order; the windowed widget in the page's chrome, the other in the blank one.
        assertThat(main.child(0).attr("data-chrome")).isEqualTo("note");
        assertThat(main.child(1).select("> header").text()).isEqualTo("Hello");
        Element hello = main.selectFirst("section.chrome [data-widget-holder] > #hello");
        // The widget's width is written as an inline pixel style on its element.
        assertThat(hello.attr("style")).isEqualTo("width:300px;");
        // The .hbs start file went through Handlebars, the .html one did not.
        assertThat(hello.select("h2, p").eachText()).containsExactly("Hello", "March 1, 2024");
        assertThat(main.select("#note p").text()).isEqualTo("{{kept as written}}");
        // URLs resolved against each start file's folder; each shared link is in the head once.
        assertThat(html.select("img").attr("src")).isEqualTo("/portal/static/page/logo.png");
        // containsExactly also fixes the order, so a link written twice or in another order fails.
        assertThat(html.head().select("link").eachAttr("href")).containsExactly("/portal/static/shared.css",
            "/portal/static/widgets/hello/hello.css", "/portal/static/widgets.css");
        // The note widget's external script is kept with its resolved URL in data-src.
        assertThat(main.select("#note script[data-src]").attr("data-src")).isEqualTo("/portal/static/widgets/note/note.js");
        // Inline scripts collected at the end of the body; a template script stays in place; marker attributes removed.
        assertThat(main.select("script:not([data-src]):not([type])")).isEmpty();
        assertThat(main.selectFirst("#note").child(0).attr("type")).isEqualTo("text/x-template");
        // The hello inline script is wrapped in a function taking widget, __GADGET__ and
        // __WIDGET__, and pushed onto cxp.scripts['hello'].
        assertThat(html.select("body > script[data-cxp-script=hello]").html())
            .isEqualTo("cxp.scripts['hello'].push(function(widget, __GADGET__, __WIDGET__) {console.log('hello');});");
        // No marker attribute may be left anywhere in the document.
        assertThat(html.select("[data-cxp-inlinescript], [data-cxp-inlinestyle], [data-area-parent-id]")).isEmpty();
    }

    @Test
    void missingStartFileGivesTheErrorBodyAndMissingChromeTheBlankOne() throws IOException {
        // The chrome none.hbs and the start file gone.html are not in the example folder; the
        // second widget asks for client rendering.
        Document html = render(MAPPER.readValue("""
            {"id": "p", "type": "page", "properties": {"src": {"value": "$(contextRoot)/static/page/index.html"},
              "chromeSrc": {"value": "$(contextRoot)/static/none.hbs"}},
             "children": [
              {"id": "gone", "name": "gone", "properties": {"src": {"value": "$(contextRoot)/static/gone.html"},
                "area": {"value": "main"}, "viewmodes": {"value": "windowed"}}},
              {"id": "client", "properties": {"src": {"value": "$(contextRoot)/static/widgets/note/index.html"},
                "area": {"value": "main"}, "render.requires": {"value": "client"}}}]}""", JsonPage.class));

        // Without its chrome, the widget still gets a plain holder div named after it, and that
        // div holds its element.
        assertThat(html.select("main > div[data-chrome=gone][data-widget-holder] > #gone")).hasSize(1);
        // The error text names the src as written, with $(contextRoot) unresolved, and it ends up
        // in a script at the end of the body.
        assertThat(html.select("body > script").html()).contains("Error reading resource:$(contextRoot)/static/gone.html");
        // A widget that needs client rendering leaves no element with its id in the server output.
        assertThat(html.select("#client")).isEmpty();
    }

    @Test
    void rendersASingleWidget() throws IOException {
        // A widget on its own, with no page: it goes straight into body inside its own chrome. The
        // property unset has only a view hint and no value.
        Document html = render(MAPPER.readValue("""
            {"id": "hello", "name": "hello", "properties": {"src": {"value": "$(contextRoot)/static/widgets/hello/index.hbs"},
              "viewmodes": {"value": "windowed"}, "title": {"value": "Hi"}, "height": {"value": "120"},
              "unset": {"viewHint": "designModeOnly"}}}""",
            JsonWidget.class));

        Element hello = html.selectFirst("body > div[data-chrome=hello] > #hello");
        // Only the height was given, so the style holds height alone: 120 becomes 120px.
        assertThat(hello.attr("style")).isEqualTo("height:120px;");
        // The title property feeds the h2 of the Handlebars start file.
        assertThat(hello.select("h2").text()).isEqualTo("Hi");
        // Here the inline script text is found in the widget element's last child.
        assertThat(hello.children().last().html()).contains("console.log('hello');");
        // The head holds only the line that creates the script list for hello.
        assertThat(html.head().select("script").html()).isEqualTo("cxp.scripts['hello'] = cxp.scripts['hello'] || [];");
    }

    @Test
    void rendersATreeBuiltFromPortalItems() {
        // The container goes into the page's main area and the note widget into the container's
        // column area.
        Page page = item(new Page(), "page", "page/index.html", null);
        Container container = item(new Container(), "container", "container/index.html", "main");
        container.getChildren().add(item(new Widget(), "note", "widgets/note/index.html", "column"));
        page.getChildren().add(container);

        // The check uses the full name because the rendering Page and the domain Page share a
        // simple name.
        VisualItem tree = VisualItemAdapter.convert(page);

        assertThat(tree).isInstanceOf(com.galdalor.cxp.rendering.domain.visualitem.Page.class);
        // The selector walks from main through the container and its column area to the note
        // widget.
        assertThat(render(tree).select("main #container .columns[data-area=column] #note p").text())
            .isEqualTo("{{kept as written}}");
    }

    /**
     * uuid and name get the same value; src is prefixed with $(contextRoot)/static/, and a null
     * area is still stored as a property, with a null value.
     */
    private static <T extends Item> T item(T item, String uuid, String src, String area) {
        item.setUuid(uuid);
        item.setName(uuid);
        item.getPropertyDefinitions().put("src", new ItemProperty("src", PropertyType.STRING, "$(contextRoot)/static/" + src));
        item.getPropertyDefinitions().put("area", new ItemProperty("area", PropertyType.STRING, area));
        return item;
    }

    /**
     * main.hbs and main.hbs.js give different types, so the type follows the whole ending and not
     * only the last extension; main.js gives text/html.
     */
    @ParameterizedTest
    @CsvSource({"main.hbs, text/x-handlebars-template", "main.hbs.js, application/x-handlebars-template",
        "main.soy.js, application/x-soy", "main.js, text/html"})
    void startFileMediaTypeGoesByItsWholeKey(String src, String type) {
        // Only content is set on the builder, and the type is compared by its string form.
        assertThat(new W3CWidgetConfigurationBuilder().withContent(src).build().content().type()).hasToString(type);
    }
}
