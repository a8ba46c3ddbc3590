package com.e_i.presse.helpers.evdarix

import android.app.Activity
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct
import com.evdarix.lib.pdfreader.PdfReader

/**
 * Opens the Evdarix editions downloaded on the device in the Evdarix PDF reader.
 */
object EvdarixHelper {

    /**
     * Opens the downloaded [product] in the reader, [listener] being told about loading errors and the end of the reading.
     */
    @JvmStatic
    fun openReader(activity: Activity?, product: DownloadedEvdarixProduct, listener: PdfReader.Listener?) {
        val contentPath = product.filePath
        if (activity == null || contentPath.isNullOrEmpty()) {
            return
        }

        // Only one reader may run: one still open is reused for this content
        val currentReader = PdfReader.getCurrentReader()
        val reader = if (currentReader != null && !currentReader.isClosed) {
            currentReader.apply { reset(activity.applicationContext, configuration, contentPath) }
        } else {
            PdfReader(activity.applicationContext, contentPath)
        }
        reader.setReaderListener(listener)
        reader.startReaderActivity(activity)
    }
}
