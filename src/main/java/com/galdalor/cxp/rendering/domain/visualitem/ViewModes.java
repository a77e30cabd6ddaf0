/*
 * Splits a space-separated view mode string into ViewMode values in order, keeps the original
 * string for toString, and exposes the first mode, or NONE when there is none.
 */
package com.galdalor.cxp.rendering.domain.visualitem;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class ViewModes {

  private static final String SPACE = " ";

  private final List<ViewMode> viewModeList;

  private final String originalViewModesString;

  ViewModes(final String viewModes) {
    originalViewModesString = viewModes;
    viewModeList = new LinkedList<>();
    parseFromString(viewModes);
  }

  private void parseFromString(final String viewModes) {
    if (StringUtils.isEmpty(viewModes)) {
      return;
    }

    // Splitting on a single space means "windowed  maximized" with two spaces yields an empty
    // token, which lookup turns into NONE between the two modes.
    Arrays.stream(viewModes.split(SPACE))
        .forEach(viewMode -> viewModeList.add(ViewMode.lookup(viewMode)));
  }

  public ViewMode first() {
    return viewModeList.size() > 0 ? viewModeList.get(0) : ViewMode.NONE;
  }

  @Override
  public String toString() {
    return originalViewModesString;
  }
}
