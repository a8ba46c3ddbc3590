package com.ei.controls.camera

import android.media.Image
import android.net.Uri
import com.ei.controls.camera.EiImageCaptureWithOverlayActivity.ImageHandler
import com.ei.controls.camera.EiImageCaptureWithOverlayActivity.SaveImageListener
import com.ei.utils.FileUtils
import com.ei.utils.acra.Loglevel
import com.ei.utils.acra.handleSilentException
import java.io.IOException
import org.acra.ACRA

/**
 * An EiImageCapture From Camera With Overlay specific [ImageHandler].
 *
 * @constructor a new instance of [EiImageCaptureWithOverlayActivityImageHandlerClosure].
 */
class EiImageCaptureWithOverlayActivityImageHandlerClosure : ImageHandler {

    /**
     * @param image The acquired [android.media.Image] from an [android.media.ImageReader].
     * @param saveImageListener on which [SaveImageListener.onSavedImage] is called.
     * @return the [Runnable] implementing [image] handling.
     */
    override fun handleImage(image: Image, saveImageListener: SaveImageListener): Runnable {
        // Runs on the background handler. The listener is called only when a Uri is returned. An
        // IOException is reported silently and no result is set.
        return Runnable {
            try {
                FileUtils.saveImage(image, "/scans/")?.let { uri: Uri ->
                    saveImageListener.onSavedImage(uri)
                }
            } catch (e: IOException) {
                ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
            }
        }
    }
}
