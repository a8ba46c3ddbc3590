/*
 * Renders a region of one PDF page into a caller-supplied bitmap using Pdfium. Each call opens the
 * file and the page. It draws the page into an intermediate bitmap kept between calls, then copies
 * that bitmap onto the target over a white background. The document is closed afterwards, and any
 * exception is passed to the current PdfReader error listener rather than thrown.
 */
package com.evdarix.lib.pdfreader.render.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.ParcelFileDescriptor
import com.evdarix.lib.pdfreader.PdfReader
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.File

class PdfiumPageRenderer(context: Context) : PageRenderer {

    private val pdfiumCore: PdfiumCore = PdfiumCore(context)
    private val paint: Paint = Paint()
    /**
     * Intermediate render target reused across calls while the target size stays the same; it is
     * recycled and replaced when the size changes.
     */
    private var cachedBitmap: Bitmap? = null

    override fun run(
            file: File?,
            page: Int,
            x: Int,
            y: Int,
            renderWidth: Int,
            renderHeight: Int,
            pageBitmap: Bitmap?) {

        // Callers pass 1-based page numbers while Pdfium uses 0-based indices, so page 1 becomes
        // index 0.
        val positionInPdf = page - 1

        var pdfDocument: PdfDocument? = null

        try {
            // A null target makes the call do nothing, not even open the file.
            if (pageBitmap != null) {
                val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                pdfDocument = pdfiumCore.newDocument(fileDescriptor)
                pdfiumCore.openPage(pdfDocument, positionInPdf)

                // Reuse the intermediate bitmap as long as its size matches the target bitmap
                if (cachedBitmap == null || !(cachedBitmap!!.width == pageBitmap.width && cachedBitmap!!.height == pageBitmap.height)) {
                    cachedBitmap?.recycle()
                    cachedBitmap = Bitmap.createBitmap(pageBitmap.width, pageBitmap.height, getBitmapConfig())
                }

                // Offsets are negated so the region starting at (x, y) lands at the bitmap origin;
                // renderWidth and renderHeight give the size the whole page is drawn at.
                pdfiumCore.renderPageBitmap(pdfDocument, cachedBitmap, positionInPdf, -x, -y, renderWidth, renderHeight)
                val canvas = Canvas(pageBitmap)
                // Filling with white first makes transparent parts of the rendered page appear
                // white instead of keeping the target's previous pixels.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(cachedBitmap!!, 0f, 0f, paint)
            }
        } catch (exception: Exception) {
            PdfReader.getCurrentErrorListener()?.onPdfError(exception)
        } finally {
            // Runs in finally so the document is released even when rendering throws.
            pdfDocument?.let {
                pdfiumCore.closeDocument(pdfDocument)
            }

        }
    }

    /**
     * Pixel format used whenever the intermediate bitmap has to be reallocated.
     */
    open fun getBitmapConfig(): Bitmap.Config {
        return Bitmap.Config.ARGB_8888
    }

}
