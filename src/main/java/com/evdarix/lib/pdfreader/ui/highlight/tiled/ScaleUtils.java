package com.evdarix.lib.pdfreader.ui.highlight.tiled;

/**
 * Zoom scales of the tile levels: level 1 is the page as laid out in the view (scale 1), and each
 * level above adds one time that size.
 */
public final class ScaleUtils {

    private ScaleUtils() {
    }

    /** Zoom scale rendered by the tiles of {@code level} (level 1 = 1x). */
    public static float getScaleFactor(int level) {
        return level < 1 ? 1f : (float) level;
    }
}
