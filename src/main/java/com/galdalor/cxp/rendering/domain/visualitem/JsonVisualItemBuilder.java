/*
 * Jackson-facing builder that forwards each field to a VisualItemBuilder and, on build, returns a
 * JsonPage or JsonWidget instead of a Page or Widget. Children arrive as JsonWidget lists and
 * properties and tags arrive as whole maps, so those three bypass the single-entry methods and
 * write the wrapped builder's package-visible fields directly.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import com.galdalor.cxp.rendering.domain.visualitem.json.JsonPage;
import com.galdalor.cxp.rendering.domain.visualitem.json.JsonWidget;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * With the annotation's defaults, Jackson matches with-prefixed methods to JSON fields and calls
 * build() at the end.
 */
@JsonPOJOBuilder
public final class JsonVisualItemBuilder {

  private final VisualItemBuilder builder = new VisualItemBuilder();

  public JsonVisualItemBuilder withChildren(final List<JsonWidget> children) {
    builder.children = new ArrayList<>();
    builder.children.addAll(children);
    return this;
  }

  public JsonVisualItemBuilder withId(final String id) {
    builder.withId(id);
    return this;
  }

  public JsonVisualItemBuilder withName(final String name) {
    builder.withName(name);
    return this;
  }

  /**
   * Merges into existing properties: a name already present has its attribute map replaced, other
   * names are kept.
   */
  public JsonVisualItemBuilder withProperties(final Map<String, Map<String, String>> properties) {
    builder.properties.putAll(properties);
    return this;
  }

  public JsonVisualItemBuilder withSecurityProfile(final String securityProfile) {
    builder.withSecurityProfile(securityProfile);
    return this;
  }

  public JsonVisualItemBuilder withDirection(final String direction) {
    builder.withDirection(direction);
    return this;
  }

  public JsonVisualItemBuilder withType(final String type) {
    builder.withType(type);
    return this;
  }

  public JsonVisualItemBuilder withLocale(final Locale locale) {
    builder.withLocale(locale);
    return this;
  }

  public JsonVisualItemBuilder withTags(final Map<String, Map<String, String>> tags) {
    builder.tags.putAll(tags);
    return this;
  }

  public JsonVisualItemBuilder withContextItemName(final String contextItemName) {
    builder.withContextItemName(contextItemName);
    return this;
  }

  public VisualItem build() {
    // The type match ignores case, so 'Page' builds a JsonPage; the default 'widget', null or any
    // other value builds a JsonWidget.
    if ("page".equalsIgnoreCase(builder.type)) {
      return new JsonPage(builder);
    } else {
      return new JsonWidget(builder);
    }
  }

}
