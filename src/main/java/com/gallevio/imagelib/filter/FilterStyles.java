package com.gallevio.imagelib.filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The sticker styles that bring their own whole-picture filter: while one is on, the preview
 * holds still under it and the filter strip's swipe is off.
 */
public final class FilterStyles {
    private static final Set<String> STYLES = new HashSet<>(Arrays.asList("dig_face"));

    private FilterStyles() {
    }

    public static boolean isSupported(String style) {
        return STYLES.contains(style);
    }
}
