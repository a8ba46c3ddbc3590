/*
 * Extends the shared renderer so that pages stored in encrypted form are first decrypted to a
 * session file and then rendered like plain PDFs. It shares the base class's static instance. Work
 * runs on the background scheduler's thread, and errors reach the callback through the main-thread
 * handler. Decrypted files are named through SessionManager, so a page already decrypted in this
 * session is not decrypted again.
 */
package com.evdarix.lib.pdfreader.render;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.cache.FileUtils;
import com.evdarix.lib.pdfreader.cache.SessionManager;
import com.evdarix.lib.pdfreader.material.Page2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedPdfRenderer extends PdfRenderer {

    /**
     * Creates the shared instance as this subclass if none exists. If the base class's instance
     * was created first, it throws instead of returning it.
     */
    @NonNull
    public static EncryptedPdfRenderer getInstance(@NonNull final Context context) {
        if (PdfRenderer.instance == null)
            PdfRenderer.instance = new EncryptedPdfRenderer(context);
        if (PdfRenderer.instance instanceof EncryptedPdfRenderer)
            return (EncryptedPdfRenderer) PdfRenderer.instance;
        throw new IllegalStateException("Calling " + EncryptedPdfRenderer.class.getSimpleName() + ".getInstance() after " + PdfRenderer.class.getSimpleName() + ".getInstance() is forbidden.");
    }

    public void renderEncryptedPage(@NonNull final Page2 page, int startX, int startY, int width, int height, final Bitmap bitmap, @NonNull final Callback callback) {
        // Called from another thread, it re-posts itself with the same arguments to the background
        // thread and returns at once.
        if (!this.backgroundScheduler.isCurrentThread()) {
            this.backgroundScheduler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    renderEncryptedPage(page, startX, startY, width, height, bitmap, callback);
                }
            });
        } else {

            final String reference = page.getReference();
            final int pageIndex = page.getPage();
            File pdfFile = null;
            if (reference != null) {
                pdfFile = new File(page.getProduct().getUri().getPath(), reference);
            }
            // A true flag makes the decrypted session file replace the plain path. A decryption
            // IOException is reported through onError on the main thread, and rendering stops.
            if (page.getFlag()) {
                try {
                    pdfFile = decryptToFile(page, reference);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(bitmap);
                        }
                    });
                    return;
                }
            }

            // When reference is null and the flag is false, nothing is rendered and neither
            // callback method is called.
            if (pdfFile != null)
                renderPage(pdfFile, pageIndex, startX, startY, width, height, bitmap, callback);
        }
    }

    @NonNull
    public File decryptToFile(@NonNull final Page2 page, final String reference) throws IOException {
        // The session key is the product's URI path plus "/" plus reference, so each source file
        // maps to one decrypted file per session.
        String pageToDecrypt = SessionManager.getInstance(context).getFilePath(page.getProduct().getUri().getPath() + "/" + reference);
        File file = new File(pageToDecrypt);
        // An existing file is taken as already decrypted, and the encrypted stream is not opened.
        if (file.isFile()) {
            return file;
        }
        InputStream inputStream = null;
        try {
            inputStream = page.getProduct().openEncryptedInputStream(reference);
            FileUtils.copyToFile(inputStream, file);
        } finally {
            // The stream is closed even when copying throws, and the exception still propagates to
            // the caller.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return file;
    }

    private EncryptedPdfRenderer(@NonNull final Context context) {
        super(context);
    }

}
