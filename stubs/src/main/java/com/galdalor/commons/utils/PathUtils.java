/*
 * Stand-in for the outside commons library: path normalisation.
 */
package com.galdalor.commons.utils;

import com.galdalor.commons.exceptions.DataException;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Normalises a path to a relative one, resolving "." and "..".
     *
     * @throws DataException when the path leaves its root
     */
    public static String cleanPath(String path) throws DataException {
        Deque<String> segments = new ArrayDeque<>();
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.isEmpty() || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                if (segments.isEmpty()) {
                    throw new DataException("Path leaves its root: " + path);
                }
                segments.removeLast();
            } else {
                segments.addLast(segment);
            }
        }
        return String.join("/", segments);
    }
}
