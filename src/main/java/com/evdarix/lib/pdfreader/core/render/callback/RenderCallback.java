package com.evdarix.lib.pdfreader.core.render.callback;

import android.graphics.Bitmap;

/**
 * Follows the rendering of a page patch into a bitmap.
 */
public interface RenderCallback {

    /** Called before the patch is rendered into {@code bitmap}. */
    void onStart(Bitmap bitmap);

    /** Called on the main thread once {@code bitmap} holds the rendered patch. */
    void onRendered(Bitmap bitmap);
}
