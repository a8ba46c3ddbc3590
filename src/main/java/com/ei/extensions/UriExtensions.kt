/*
 * Extensions on Uri. One looks up a MIME type through FileUtils. The other draws one page of a PDF
 * into a white-filled ARGB_8888 bitmap and passes it to FileUtils.getUriForBitmap under a root
 * path. It returns that Uri, or null when the renderer or page count is unavailable. In the
 * rendering branch, the page, the descriptor and the renderer are closed in a finally block.
 */
package com.ei.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.ei.utils.FileUtils

fun Uri.getMimeType(): String? {
    return FileUtils.getMimeType(eiApplication, this)
}

/**
 * The page is fixed at SNAPSHOT_PDF_PAGE, which is 0, the first page. The path is only passed on
 * as the root for the saved bitmap.
 */
fun Uri.getSnapshotUriOfPdf(context: Context, path: String): Uri? {
    return getUriPageOfPdf(this, context, path, SNAPSHOT_PDF_PAGE)
}

/**
 * Snapshot uri on specific pdf page
 *
 * @param uri pdf file uri
 * @param context application context
 * @return uri of the rendered page bitmap, or null if the page could not be rendered
 */
private fun getUriPageOfPdf(uri: Uri, context: Context, rootPath: String, page: Int = SNAPSHOT_PDF_PAGE): Uri? {
    val contentResolver = context.contentResolver
    var result: Uri?

    var renderer: PdfRenderer? = null
    var rendererPage: PdfRenderer.Page? = null
    var fileDescriptor: ParcelFileDescriptor? = null

    // The descriptor is opened read-only with MODE_READ. A null resolver or descriptor leaves
    // renderer null, which leads to a null result below.
    fileDescriptor = contentResolver?.openFileDescriptor(uri, MODE_READ)
    renderer = fileDescriptor?.let { PdfRenderer(it) }
    val pageCount = renderer?.pageCount

    // If the renderer or page count is null, the result is null without rendering. For example,
    // page 0 of a three-page file passes this check.
    if (renderer == null || pageCount == null || page > (pageCount)) {
        result = null
    } else {
        try {
            rendererPage = renderer.openPage(page)
            result = if (rendererPage == null) {
                null
            } else {
                // The bitmap takes the page's reported width and height, so one bitmap pixel maps
                // to one page unit.
                val bitmap = Bitmap.createBitmap(rendererPage.width, rendererPage.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The canvas is filled white before rendering, because render only draws page
                // content and unpainted areas would stay transparent.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, ORIGIN_POINT, ORIGIN_POINT, null)
                rendererPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                FileUtils.getUriForBitmap(rootPath, bitmap)
            }
        } finally {
            // This runs whether rendering succeeds or throws. The page is closed before the
            // renderer that opened it.
            rendererPage?.close()
            fileDescriptor?.close()
            renderer.close()
        }
    }
    return result
}

private const val MODE_READ = "r"
/**
 * Used as the left and top offsets for drawBitmap.
 */
private const val ORIGIN_POINT = 0f

/**
 * snapshot of pdf on page 0
 */
const private val SNAPSHOT_PDF_PAGE = 0
