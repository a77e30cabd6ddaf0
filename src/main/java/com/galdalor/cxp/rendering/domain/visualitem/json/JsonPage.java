/*
 * Jackson-deserializable page: JSON is read through JsonVisualItemBuilder, and the resulting
 * builder is passed unchanged to the Page constructor.
 */
package com.galdalor.cxp.rendering.domain.visualitem.json;

import com.galdalor.cxp.rendering.domain.visualitem.JsonVisualItemBuilder;
import com.galdalor.cxp.rendering.domain.visualitem.Page;
import com.galdalor.cxp.rendering.domain.visualitem.VisualItemBuilder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = JsonVisualItemBuilder.class)
public class JsonPage extends Page {

    public JsonPage(final VisualItemBuilder visualItemBuilder) {
        super(visualItemBuilder);

    }
}
