/*
 * Wraps widget JavaScript in a function pushed onto the cxp.scripts array keyed by the widget id.
 */
package com.galdalor.cxp.rendering.domain.dom;

import static java.lang.String.format;

public class WidgetScriptWrapperService {

    public static String wrapJavascriptInClosure(String script, String uuid) {
        return format("cxp.scripts['%s'].push(function(widget, __GADGET__, __WIDGET__) {", uuid)
            + script
            + "});";
    }

}
