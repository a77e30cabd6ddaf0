/*
 * Builds the replacement body for a widget: a new body element holding one div with the widget id,
 * the data-widget name and a size style. The original body's attributes, except onload, and its
 * inner HTML are copied into that div. The original onload value is kept and can be turned into a
 * script that pushes it as a function onto the widget's cxp.scripts array.
 * WidgetVirtualDom.createWidgetElement constructs it, appends the detached invokable scripts, then
 * adds the onload script, so that script lands last.
 */
package com.galdalor.cxp.rendering.domain.dom;

import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.springframework.util.Assert;

final class WidgetElement extends Element {

    private static final String BODY_ONLOAD_ATTRIBUTE = "onload";

    private final Element widgetDiv;
    private final String onloadScript;
    private final String widgetUuid;

    WidgetElement(W3CWidgetConfiguration w3CWidgetConfiguration, Document startFileDocument) {
        super(Tag.valueOf("body"), startFileDocument.baseUri());

        Element originalBody = startFileDocument.body();
        widgetUuid = w3CWidgetConfiguration.id();

        widgetDiv = createWrapperDivTag(w3CWidgetConfiguration, startFileDocument);

        copyBodyAttributes(originalBody, widgetDiv);
        // Copies by serialising and reparsing, so the div gets new nodes and the original body is
        // left untouched.
        widgetDiv.html(originalBody.html());
        appendChild(widgetDiv);
        onloadScript = originalBody.attr(BODY_ONLOAD_ATTRIBUTE);

    }

    /**
     * Returns null when no onload was present; the nonce step treats null as nothing to do.
     */
    public Element addWidgetOnloadScript() {
        if (StringUtils.isEmpty(onloadScript)) {
            return null;
        }

        Element scriptElement = new Element(Tag.valueOf("script"), "");
        scriptElement.attr("type", "text/javascript");
        scriptElement.attr(WidgetVirtualDom.DATA_CXP_SCRIPT, widgetUuid);
        // Example: onload "init()" with id "w1" becomes "cxp.scripts['w1'].push(function(widget,
        // __GADGET__, __WIDGET__) {init()});".
        scriptElement.text(WidgetScriptWrapperService.wrapJavascriptInClosure(onloadScript, widgetUuid));
        widgetDiv.appendChild(scriptElement);
        return scriptElement;
    }

    private Element createWrapperDivTag(W3CWidgetConfiguration w3CWidgetConfiguration, Document startFileDocument) {
        Element resultDivTag = startFileDocument.createElement("div");

        String styleAttrValue = createWidgetStyleAttribute(w3CWidgetConfiguration);

        resultDivTag.attr("id", widgetUuid);
        resultDivTag.attr("data-widget", w3CWidgetConfiguration.name());
        resultDivTag.attr("style", styleAttrValue);
        return resultDivTag;
    }

    private void copyBodyAttributes(Element body, Element newBody) {
        // Spring's Assert.notNull throws IllegalArgumentException for a null body.
        Assert.notNull(body);

        List<Attribute> attributes = body.attributes().asList();
        // put replaces an existing key, so a body id, data-widget or style attribute overrides the
        // value set in createWrapperDivTag.
        attributes.stream()
            .filter(attribute -> {
                if (attribute.getKey().equalsIgnoreCase(BODY_ONLOAD_ATTRIBUTE)) {
                    return false;
                }
                return true;
            })
            .forEach(attribute -> newBody.attributes().put(attribute));
    }

    private String createWidgetStyleAttribute(W3CWidgetConfiguration w3CWidgetConfiguration) {
        // Width 300 and height 200 give "width:300px;height:200px;". Width 300 with a null or 0
        // height gives "width:300px;". If neither is valid the result is "", which is still
        // written as an empty style attribute.
        Integer width = w3CWidgetConfiguration.width();
        Integer height = w3CWidgetConfiguration.height();
        String styleAttrValue = "";

        boolean validWidth = (width != null && width > 0);
        boolean validHeight = (height != null && height > 0);

        if (validWidth && validHeight) {
            styleAttrValue = String.format("width:%dpx;height:%dpx;", width, height);
        } else if (validWidth) {
            styleAttrValue = String.format("width:%dpx;", width);
        } else if (validHeight) {
            styleAttrValue = String.format("height:%dpx;", height);
        }
        return styleAttrValue;
    }

    void append(List<Element> elements) {
        // Appended after the copied body content, in list order.
        elements.forEach(element -> this.widgetDiv.appendChild(element));
    }
}
