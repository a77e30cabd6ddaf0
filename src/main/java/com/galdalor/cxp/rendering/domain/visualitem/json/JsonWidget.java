/*
 * Jackson-deserializable widget: JSON is read through JsonVisualItemBuilder, and the resulting
 * builder goes straight to Widget, which keeps every behavior.
 */
package com.galdalor.cxp.rendering.domain.visualitem.json;

import com.galdalor.cxp.rendering.domain.visualitem.JsonVisualItemBuilder;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItemBuilder;
import com.galdalor.cxp.rendering.domain.visualitem.Widget;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = JsonVisualItemBuilder.class)
public class JsonWidget extends Widget {

    public JsonWidget(final VisualItemBuilder visualItemBuilder) {
        super(visualItemBuilder);
    }
}
