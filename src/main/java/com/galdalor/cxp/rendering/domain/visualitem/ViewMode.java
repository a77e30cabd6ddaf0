/*
 * Parses a view mode name case-insensitively, falling back to NONE for null, empty or unknown
 * names.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ViewMode {
  WINDOWED, FLOATING, FULLSCREEN, MAXIMIZED, MINIMIZED, NONE;

  private static final Map<String, ViewMode> lookupMap;

  static {
    // NONE is left out of the map; lookup("none") still returns NONE through the default.
    lookupMap = new HashMap<>();

    lookupMap.put(WINDOWED.name(), WINDOWED);
    lookupMap.put(FLOATING.name(), FLOATING);
    lookupMap.put(FULLSCREEN.name(), FULLSCREEN);
    lookupMap.put(MAXIMIZED.name(), MAXIMIZED);
    lookupMap.put(MINIMIZED.name(), MINIMIZED);
  }

  public static ViewMode lookup(String viewMode) {
    if (StringUtils.isEmpty(viewMode)) {
      return NONE;
    }

    // For example "floating" becomes FLOATING and "docked" becomes NONE.
    return lookupMap.getOrDefault(viewMode.toUpperCase(), NONE);
  }
}
