/*
 * Collects the fields of a page or widget with defaults and builds a Page when the type is page in
 * any letter case, otherwise a Widget. Fields are package-visible so JsonVisualItemBuilder can
 * write them directly; unset fields keep the defaults below, and children stay null until
 * withChildren is called.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VisualItemBuilder {

  String id = null;
  String name = "";
  List<VisualItem> children;
  Map<String, Map<String, String>> properties = new HashMap<>();
  Map<String, Map<String, String>> tags = new HashMap<>();
  String securityProfile = "none";
  Locale locale = null;
  String direction = "ltr";
  String type = "widget";
  String contextItemName = "";

  public VisualItemBuilder withId(final String id) {
    this.id = id;
    return this;
  }

  public VisualItemBuilder withName(final String name) {
    this.name = name;
    return this;
  }

  public VisualItemBuilder withChildren(final List<VisualItem> children) {
    // Stores the given list itself, not a copy.
    this.children = children;
    return this;
  }

  /**
   * Short form: the attribute map holds only value, and replaces any earlier map under the same
   * name, including a full five-key one.
   */
  public VisualItemBuilder withProperty(final String name, final String value) {
    HashMap<String, String> propertyValueMap = new HashMap<>();
    propertyValueMap.put("value", value);
    properties.put(name, propertyValueMap);
    return this;
  }

  /**
   * Long form stores name, value, label, viewHint and localizable under those keys, nulls
   * included, keyed by property name.
   */
  public VisualItemBuilder withProperty(final String name, final String value, final String label, final String viewHint, final String localizable) {
    HashMap<String, String> propertyValueMap = new HashMap<>();
    propertyValueMap.put("name", name);
    propertyValueMap.put("value", value);
    propertyValueMap.put("label", label);
    propertyValueMap.put("viewHint", viewHint);
    propertyValueMap.put("localizable", localizable);
    properties.put(name, propertyValueMap);
    return this;
  }

  public VisualItemBuilder withSecurityProfile(final String securityProfile) {
    this.securityProfile = securityProfile;
    return this;
  }

  public VisualItemBuilder withDirection(final String direction) {
    this.direction = direction;
    return this;
  }

  public VisualItemBuilder withType(final String type) {
    this.type = type;
    return this;
  }

  public VisualItemBuilder withLocale(final Locale locale) {
    this.locale = locale;
    return this;
  }

  /**
   * Tags are keyed by name, so withTag("promo", "x") then withTag("promo", "y") leaves one tag of
   * type y.
   */
  public VisualItemBuilder withTag(final String name, final String type) {
    HashMap<String, String> tag = new HashMap<>();
    tag.put("name", name);
    tag.put("type", type);
    tags.put(name, tag);
    return this;
  }

  public VisualItemBuilder withContextItemName(final String contextItemName) {
    this.contextItemName = contextItemName;
    return this;
  }

  public VisualItem build() {
    if ("page".equalsIgnoreCase(type)) {
      return new Page(this);
    } else {
      return new Widget(this);
    }
  }

}
