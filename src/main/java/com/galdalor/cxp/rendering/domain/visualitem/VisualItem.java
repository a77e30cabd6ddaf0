/*
 * Contract through which renderers work with a page or widget: WidgetRenderer fetches the start
 * file through it, reads its W3C configuration to choose a preprocessor, builds a RenderContext
 * from its id and map form, and then passes the parsed document back to the same item as a
 * RenderEventListener.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.configuration.backbase.BackbaseWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.configuration.w3c.Path;
import com.galdalor.cxp.rendering.domain.configuration.w3c.W3CWidgetConfiguration;
import com.galdalor.cxp.rendering.domain.resource.ResourceContent;
import com.galdalor.portal.foundation.integration.resource.ResourceReader;

import java.util.List;
import java.util.Map;

/**
 * Normalization of page and widgets into an item abstraction.
 *
 */
public interface VisualItem extends Renderable, RenderEventListener {

  String id();

  List<VisualItem> toFlatList();

  W3CWidgetConfiguration toW3CConfiguration();

  BackbaseWidgetConfiguration toBackbaseConfiguration();

  Map<String, Object> toMap();

  ResourceContent fetchStartFile(ResourceReader resourceReader);

  Path determineCustomChromePath();
}
