/*
 * Runs a single pick of a document or a camera photo and hands the resulting Uri to a callback.
 * The caller gets the launch intent from newIntent, which stores the callback and fragment in
 * companion state. onCreate asks for the camera permission when needed and starts the picker once.
 * The started flag and the photo Uri are kept across recreation through the saved state.
 * onActivityResult takes and clears the stored callback, works out the Uri for the request code,
 * reports it (or null when the result is not OK) and finishes.
 */
package com.ei.detail.form

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.ei.controls.activities.SingleFragmentActivity
import com.ei.controls.camera.EiImageCaptureWithOverlayActivity
import com.ei.extensions.eiApplication
import com.ei.extensions.getMimeType
import com.ei.extensions.logActivityNotFoundException
import com.ei.extensions.withBooleanExtra
import com.ei.extensions.withSerializableExtra
import com.ei.lifecycle.components.ByPassDisconnectInBackground
import com.ei.utils.FileUtils
import com.ei.utils.safeLet
import com.tbruyelle.rxpermissions2.RxPermissions

@ByPassDisconnectInBackground
class EiFilePickerRequestActivity : SingleFragmentActivity() {
    private val shouldStartCamera by lazy { intent?.extras?.getBoolean(SHOULD_START_CAMERA) ?: false }
    private val cameraOverlay by lazy { intent?.extras?.getSerializable(CAMERA_OVERLAY_EXTRA) as? CameraOverlay }
    private val mimeTypes by lazy { intent?.extras?.getSerializable(MIME_TYPES_EXTRA) as? ArrayList<MimeType> }
    /**
     * This is the output Uri given to the system camera app. It is saved so that onActivityResult
     * still has it after recreation.
     */
    private var uri: Uri? = null
    /**
     * Stops the picker from being launched again when the activity is recreated while the picker
     * is showing.
     */
    private var pickerStarted = false

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uri = savedInstanceState?.getParcelable(URI_EXTRA)
        pickerStarted = savedInstanceState?.getBoolean(PICKER_STARTED_EXTRA) ?: false
        // The pick was launched before recreation, so its result will arrive in onActivityResult.
        if (pickerStarted) return

        if (!shouldStartCamera) {
            pickFile()
            return
        }

        // requestEach emits one result for each requested permission, and only CAMERA is requested
        // here.
        RxPermissions(this)
            .requestEach(Manifest.permission.CAMERA)
            .subscribe {
                if (it.granted) {
                    pickFile()
                } else {
                    // On denial the callback is dropped without being invoked, so the caller gets
                    // no result at all.
                    eiApplication.onPermissionDenied(fragment?.childFragmentManager, it)
                    listener = null
                    fragment = null
                    finish()
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(URI_EXTRA, uri)
        outState.putBoolean(PICKER_STARTED_EXTRA, pickerStarted)
    }

    private fun pickFile() {
        pickerStarted = true
        try {
            if (shouldStartCamera) {
                startActivityForResult(getCameraIntent(), CAMERA_CODE)
            } else {
                startActivityForResult(getFileIntent(), FILE_CODE)
            }
        } catch (e: ActivityNotFoundException) {
            e.logActivityNotFoundException(intent)
        }
    }

    fun getCameraIntent(): Intent {
        // When both the overlay and its layoutId are present, the in-app overlay camera is used.
        // Otherwise a new file under /scans/ is shared through FileProvider, using the package
        // name as the authority.
        return safeLet(cameraOverlay, cameraOverlay?.layoutId) { cameraOverlayObj, _ ->
            EiImageCaptureWithOverlayActivity.newIntent(cameraOverlayObj)
        } ?: run {
            // if no layoutId passed as camera overlay, open the pre-installed camera app
            uri = FileProvider.getUriForFile(
                this,
                packageName,
                FileUtils.createNewFile("/scans/")
            )
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent
        }
    }

    fun getFileIntent(): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // mime type */* and use extra to set pdf or image
        intent.type = "*/*"
        // if we don't specify it doesn't filter anything
        val mimesStringArray = mimeTypes?.map { it.value }?.toTypedArray()
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimesStringArray)

        return intent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback is copied and the companion state is cleared first, so a later pick cannot
        // reuse this callback or fragment.
        val listener = Companion.listener
        Companion.listener = null
        fragment = null

        var uriResult: Uri? = null
        if (resultCode == Activity.RESULT_OK) {
            listener?.let {
                when (requestCode) {
                    FILE_CODE -> {
                        // If the result has no Uri, uriResult stays null and null is still passed
                        // to the callback.
                        data?.data?.let { uri ->
                            uriResult = when (uri.getMimeType()) {
                                "application/pdf" -> {
                                    // A PDF is kept at its original Uri, so persistent read access
                                    // is taken. Any other type is compressed into a new /scans/
                                    // file Uri.
                                    contentResolver.takePersistableUriPermission(
                                        uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                    uri
                                }
                                else -> FileUtils.compressBitmapAndUpdateUri(
                                    this,
                                    "/scans/",
                                    uri
                                )
                            }
                        }
                    }

                    // The overlay camera returns its Uri in the result extras. The system camera
                    // writes to the Uri chosen in getCameraIntent.
                    CAMERA_CODE -> {
                        uriResult =
                            if (EiImageCaptureWithOverlayActivity.wasStartedForResult(data))
                                (data?.extras?.get(MediaStore.EXTRA_OUTPUT) as? Uri)
                            else uri
                    }
                }

                // A request code that matches neither branch still invokes the callback, with
                // null.
                it.invoke(uriResult)
            }
        } else {
            // notify the listener with null when nothing was picked
            listener?.invoke(null)
        }
        finish()
    }

    companion object {
        private const val SHOULD_START_CAMERA = "SHOULD_START_CAMERA"
        private const val CAMERA_OVERLAY_EXTRA = "CAMERA_OVERLAY_EXTRA"
        private const val MIME_TYPES_EXTRA = "MIME_TYPES_EXTRA"
        private const val BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA = "BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA"
        /**
         * These request codes tell file results and camera results apart in onActivityResult.
         */
        private const val FILE_CODE = 7856
        private const val CAMERA_CODE = 7857
        private const val URI_EXTRA = "URI_EXTRA"
        private const val PICKER_STARTED_EXTRA = "PICKER_STARTED_EXTRA"
        /**
         * These are held in the companion rather than in the intent, so only one pick can be
         * pending; a second newIntent call replaces them.
         */
        private var listener: ((Uri?) -> Unit)? = null
        private var fragment: Fragment? = null

        fun newIntent(
            fromFragment: Fragment,
            shouldStartCamera: Boolean = false,
            cameraOverlay: CameraOverlay? = null,
            mimeTypes: ArrayList<MimeType>? = null,
            listener: (Uri?) -> Unit
        ): Intent? {
            this.listener = listener
            fragment = fromFragment
            // Returns null when the fragment has no context, but the callback has already been
            // stored by then.
            return fragment?.context?.run {
                // The bypass extra is set on the host activity's intent, not on the intent that is
                // returned.
                this@Companion.fragment?.activity?.intent?.putExtra(BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA, true)

                SingleFragmentActivity.newIntent(
                    this,
                    EiFilePickerRequestActivity::class.java,
                    Bundle()
                        .withBooleanExtra(SHOULD_START_CAMERA, shouldStartCamera)
                        .withSerializableExtra(CAMERA_OVERLAY_EXTRA, cameraOverlay)
                        .withSerializableExtra(MIME_TYPES_EXTRA, mimeTypes)
                )
            }
        }
    }
}
