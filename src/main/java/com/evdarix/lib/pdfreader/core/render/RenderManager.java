package com.evdarix.lib.pdfreader.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.core.render.callback.RenderCallback;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.render.EncryptedPdfRenderer;
import com.evdarix.lib.pdfreader.render.PdfRenderer;

/**
 * Renders patches of the PDF pages (decrypting them when needed) on the renderer's background thread.
 */
public final class RenderManager {

    @NonNull
    private static final String TAG = "RenderManager";

    private static RenderManager instance;

    @NonNull
    private final EncryptedPdfRenderer renderer;

    private RenderManager(@NonNull Context context) {
        this.renderer = EncryptedPdfRenderer.getInstance(context);
    }

    @NonNull
    public static synchronized RenderManager get(@NonNull Context context) {
        if (instance == null) {
            instance = new RenderManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The renderer; its handler runs on the rendering thread. */
    @NonNull
    public EncryptedPdfRenderer getRenderer() {
        return renderer;
    }

    /**
     * Renders into {@code bitmap} the patch at ({@code left}, {@code top}) of {@code page} drawn
     * {@code width} x {@code height} pixels; {@code callback} gets the bitmap on the main thread.
     */
    public void render(@NonNull final Page2 page, int width, int height, int left, int top,
                       @NonNull final Bitmap bitmap, @NonNull final RenderCallback callback) {
        callback.onStart(bitmap);
        renderer.renderEncryptedPage(page, left, top, width, height, bitmap, new PdfRenderer.Callback() {
            @Override
            public void onSuccess(Bitmap rendered) {
                callback.onRendered(rendered);
            }

            @Override
            public void onError(Bitmap failed) {
                Log.e(TAG, "Failed to render page " + page.getIndex());
            }
        });
    }
}
