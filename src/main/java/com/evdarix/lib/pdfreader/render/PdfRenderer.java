/*
 * Renders PDF pages into bitmaps on a named background thread and reports each result on the main
 * thread. renderPage moves itself onto the background thread, draws through the page renderer,
 * then posts success or error with the same bitmap. The static instance is shared with subclasses.
 */
package com.evdarix.lib.pdfreader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.render.pdfium.PageRenderer;
import com.evdarix.lib.pdfreader.render.pdfium.PdfiumPageRenderer;
import com.evdarix.lib.pdfreader.runtime.TaskScheduler;

import java.io.File;

public class PdfRenderer {

    /**
     * The one shared renderer; EncryptedPdfRenderer.getInstance stores itself here and refuses to
     * proceed if another class got here first.
     */
    @Nullable
    protected static PdfRenderer instance;

    @NonNull
    protected final TaskScheduler backgroundScheduler;
    @NonNull
    protected final Context context;
    @NonNull
    protected final PageRenderer renderer;
    @NonNull
    protected final Handler handler;

    public PdfRenderer(@NonNull final Context context) {
        this.backgroundScheduler = TaskScheduler.getInstance("pdf_reader_background", false);
        this.context = context;
        this.renderer = new PdfiumPageRenderer(context);
        // Bound to the main looper, so every Callback method runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    public TaskScheduler getBackgroundScheduler() {
        return this.backgroundScheduler;
    }

    /** Handler of the rendering thread. */
    @NonNull
    public Handler getHandler() {
        return this.backgroundScheduler.getHandler();
    }

    /**
     * Callable from any thread. Off the background thread, the call is posted there with identical
     * arguments, so pages are drawn one at a time in posting order.
     */
    public void renderPage(final File file, final int pageIndex, final int startX, final int startY, final int width, final int height, final Bitmap bitmap, @NonNull final Callback callback) {
        if (!this.backgroundScheduler.isCurrentThread()) {
            this.backgroundScheduler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    renderPage(file, pageIndex, startX, startY, width, height, bitmap, callback);
                }
            });
        } else {
            try {
                this.renderer.run(file, pageIndex, startX, startY, width, height, bitmap);
            } catch (Throwable t) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(bitmap);
                    }
                });
                return;
            }
            // Posted only after run returns without throwing, so onSuccess means the bitmap has
            // been drawn.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(bitmap);
                }
            });

        }
    }

    /**
     * Each method gets back the bitmap that was passed in, on the main thread, whether or not
     * drawing succeeded.
     */
    public interface Callback {

        void onSuccess(final Bitmap bitmap);

        void onError(final Bitmap bitmap);

    }

}
