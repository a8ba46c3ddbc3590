/*
 * Hands out bitmaps of one fixed width, height and config, reusing released ones before allocating
 * new ones. Callers return bitmaps with release, and acquire takes the oldest stored one first.
 */
package com.evdarix.lib.pdfreader.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {

    @NonNull
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    @NonNull
    private final Bitmap.Config config;
    private final int width;
    private final int height;

    public BitmapPool(final int width, final int height, @NonNull final Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }

    /**
     * The bitmap's size and config are not checked, so whatever is released here is later returned
     * by acquire as is.
     */
    public void release(@NonNull final Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public Bitmap acquire() throws OutOfMemoryError {
        if (bitmaps.size() > 0)
            return bitmaps.remove(0);
        return Bitmap.createBitmap(this.width, this.height, config);
    }

    public void clear() {
        bitmaps.clear();
    }

}
