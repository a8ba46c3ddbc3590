/*
 * Shows a full-screen back-camera preview using a layout, title, watermark and description taken
 * from a CameraOverlay in the launch intent, then captures a JPEG and returns its saved Uri as the
 * activity result. onResume starts a background HandlerThread and opens the camera once the
 * TextureView surface exists. The device callback then builds a session with the preview surface
 * and an ImageReader surface, and the session callback starts a repeating autofocus preview. Take
 * freezes the current frame on screen, validate sends a still capture that is saved on the
 * background thread, and delete restarts the camera. onPause closes session, device and reader
 * under a one-permit semaphore, then stops the thread.
 */
package com.ei.controls.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.TextureView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.ei.R
import com.ei.controls.activities.SingleFragmentActivity
import com.ei.detail.form.CameraOverlay
import com.ei.extensions.eiApplication
import com.ei.extensions.setTextAndVisibility
import com.ei.extensions.setVisible
import com.ei.extensions.withSerializableExtra
import com.ei.lifecycle.components.ByPassDisconnectInBackground
import com.ei.utils.safeLet
import com.ei.utils.acra.handleSilentException
import com.ei.utils.acra.Loglevel
import com.google.android.gms.common.util.concurrent.HandlerExecutor
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.math.max

import org.acra.ACRA

/**
 * Lifecycle methods on the main thread write cameraDevice, captureSession and imageReader, and so
 * do the camera callbacks that run on backgroundHandler.
 */
@ByPassDisconnectInBackground
class EiImageCaptureWithOverlayActivity : SingleFragmentActivity() {

    private var textureView: TextureView? = null
    private var takePhotoBtn: FloatingActionButton? = null
    private var validatePhotoBtn: FloatingActionButton? = null
    private var deletePhotoBtn: FloatingActionButton? = null
    private var captureImageView: ImageView? = null

    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * onOpened releases the permit that openCamera took. closeCamera also acquires it, so a close
     * waits for an open in flight to settle before it closes anything.
     */
    private val cameraOpenCloseLock = Semaphore(1)
    /**
     * Handler on the "CameraBackground" thread. Device, repeating-request, image-available and
     * capture callbacks are delivered here, and saved-image handling is posted here too.
     */
    private var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null
    /**
     * Receives JPEG stills at the largest supported JPEG size, with at most two images held at
     * once. Its surface is the second output of the capture session.
     */
    private var imageReader: ImageReader? = null
    /**
     * Preview buffer size chosen by chooseOptimalSize; configureTransform does nothing until it is
     * set.
     */
    private var previewSize: Size? = null
    /**
     * Kept so onConfiguredCameraCaptureSession can add the autofocus mode once the session exists
     * and then start the repeating request.
     */
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var cameraManager: CameraManager? = null

    /**
     * Assigned in setUpCameraOutputs only for cameras that are not front-facing. When it is null,
     * openCamera frees the permit without opening anything.
     */
    private var cameraId: String? = null

    /**
     * Read lazily from the launch intent. It is null when the extra is missing or is not a
     * CameraOverlay, and then title, watermark, description and layoutId are all null.
     */
    private val cameraOverlay: CameraOverlay? by lazy {
        intent.getSerializableExtra("CAMERA_OVERLAY_EXTRA") as? CameraOverlay
    }

    /**
     * handleImage returns the work instead of doing it, so takePhoto can post the Runnable to
     * backgroundHandler.
     */
    interface ImageHandler {
        fun handleImage(image: Image, saveImageListener: SaveImageListener): Runnable
    }

    /**
     * Called with the saved file's Uri once the image has been written.
     */
    interface SaveImageListener {
        fun onSavedImage(uri: Uri)
    }

    private val captureCallback: CameraCaptureSession.CaptureCallback =
        EiImageCaptureWithOverlayActivityCaptureCallbackClosure()

    private val imageHandler: ImageHandler = EiImageCaptureWithOverlayActivityImageHandlerClosure()

    /**
     * Orders sizes by pixel count. The products are taken as Long so that a large width times
     * height cannot overflow Int, and signum reduces the difference to -1, 0 or 1.
     */
    class CompareSizesByArea : Comparator<Size> {
        override fun compare(firstSize: Size, secondSize: Size) =
            java.lang.Long.signum(firstSize.width.toLong() * firstSize.height - secondSize.width.toLong() * secondSize.height)
    }

    /**
     * Picks a size with the same aspect ratio as aspectRatio and within maxWidth by maxHeight. It
     * takes the smallest one at least as big as the view, else the largest smaller one, else the
     * first choice. It returns null when choices is null or empty.
     */
    private fun chooseOptimalSize(
        choices: Array<out Size>?, textureViewWidth: Int,
        textureViewHeight: Int, maxWidth: Int, maxHeight: Int, aspectRatio: Size
    ): Size? {

        val bigEnough = ArrayList<Size>()

        val notBigEnough = ArrayList<Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height

        // The ratio test uses integer math. With aspectRatio 4000x3000, a 1440x1080 choice passes
        // because 1440 * 3000 / 4000 = 1080, while 1920x1080 fails because that gives 1440.
        choices?.forEach {
            if (it.width <= maxWidth && it.height <= maxHeight &&
                it.height == it.width * h / w
            ) {
                if (it.width >= textureViewWidth &&
                    it.height >= textureViewHeight
                ) {
                    bigEnough.add(it)
                } else {
                    notBigEnough.add(it)
                }
            }
        }

        return when {
            bigEnough.size > 0 -> Collections.min(bigEnough, CompareSizesByArea())
            notBigEnough.size > 0 -> Collections.max(notBigEnough, CompareSizesByArea())
            else -> choices?.getOrNull(0)
        }
    }

    /**
     * Blocks until the permit is free, so a camera that is still opening is not closed halfway. It
     * closes the session, then the device, then the reader, and nulls each so later calls treat
     * them as gone.
     */
    private fun closeCamera() {
        cameraOpenCloseLock.acquire()
        try {
            captureSession?.close()
            captureSession = null

            cameraDevice?.close()
            cameraDevice = null

            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Builds the TextureView matrix that maps the preview buffer onto the view for the current
     * display rotation. It returns early until both the view and previewSize exist.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {

        if (this.textureView == null || this.previewSize == null) {
            return
        }

        val rotation = rotationDevice
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer rectangle takes previewSize with its width and height swapped.
        val bufferRect =
            previewSize?.let { RectF(0f, 0f, it.height.toFloat(), it.width.toFloat()) } ?: null
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        // For 90 and 270 rotations the buffer is centred on the view, mapped to fill it, then
        // scaled to cover it. A 1080x1920 view with a 1920x1080 preview gets max(1920/1080,
        // 1080/1920) ≈ 1.78.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect?.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = previewSize?.let {
                max(viewHeight.toFloat() / it.height, viewWidth.toFloat() / it.width)
            }
            scale?.let { matrix.postScale(it, it, centerX, centerY) }
            // ROTATION_90 and ROTATION_270 have the values 1 and 3, so this turns by -90 or 90
            // degrees about the view centre.
            matrix.postRotate((90 * (rotation!! - 2)).toFloat(), centerX, centerY)
        } else if (rotation == Surface.ROTATION_180) {
            // An upside-down display needs only a half turn. ROTATION_0 keeps the identity matrix.
            matrix.postRotate(180f, centerX, centerY)
        }
        textureView?.setTransform(matrix)
    }

    /**
     * Runs from onOpened on the background thread. It sizes the texture buffer to previewSize and
     * builds a preview request that targets only the TextureView surface. It then asks for a
     * session with both the preview and ImageReader surfaces, so stills can be captured later
     * without reconfiguring.
     */
    private fun createCameraPreviewSession() {
        try {
            val texture = textureView?.surfaceTexture
            // We configure the size of default buffer to be the size of camera preview we want.
            previewSize?.let { texture?.setDefaultBufferSize(it.width, it.height) }

            // This is the output Surface we need to start preview.
            val surface = Surface(texture)

            previewRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                ?.apply {
                    addTarget(surface)
                }

            // Here, we create a CameraCaptureSession for camera preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later the session callbacks run through an executor on the
                // background looper. configuration is null when imageReader was never created.
                val configuration = imageReader?.let {
                    SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR,
                        listOf(OutputConfiguration(surface), OutputConfiguration(it.surface)),
                        HandlerExecutor(backgroundHandler!!.looper),
                        cameraSessionStateCallback
                    )
                }
                cameraDevice?.createCaptureSession(configuration)
            } else {
                // Before API 28, a null handler makes session callbacks arrive on the calling
                // thread's looper, which here is the background thread.
                @Suppress("DEPRECATION")
                cameraDevice?.createCaptureSession(
                    listOf(surface, imageReader?.surface),
                    cameraSessionStateCallback,
                    null
                )
            }
        } catch (e: CameraAccessException) {
            ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
        }
    }

    /**
     * Returns the sensor orientation plus the device orientation rounded to the nearest 90, kept
     * in 0 to 359. ORIENTATION_UNKNOWN gives 0. For example, 100 rounds to 90 through (100 + 45) /
     * 90 * 90, and a sensor of 90 then gives 180.
     */
    private fun getJpegOrientation(c: CameraCharacteristics, deviceOrientation: Int): Int {
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0
        val sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION)

        // Round device orientation to a multiple of 90
        val roundedOrientation = ((deviceOrientation + 45) / 90 * 90)

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation
        return ((sensorOrientation?.plus(roundedOrientation) ?: 0) + 360) % 360
    }

    /**
     * Returns the window size in pixels as width, then height. On API 31 and later it uses the
     * current window metrics; before that it uses the default display's real metrics.
     */
    private fun getPreviewDimensions(): Pair<Int, Int> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            windowManager.currentWindowMetrics.bounds.let {
                return Pair(it.width(), it.height())
            }
        }

        return DisplayMetrics().apply {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(this)
        }.let {
            Pair(it.widthPixels, it.heightPixels)
        }
    }

    /**
     * Starts the background thread first so openCamera has a handler. It opens the camera at once
     * if the TextureView surface already exists, and otherwise waits for surfaceTextureListener.
     */
    private fun initializeCameraSession() {

        startBackgroundThread()

        textureView?.let { textureView ->

            if (textureView.isAvailable) {
                openCamera(textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = surfaceTextureListener
            }
        }
    }

    /**
     * Opens the camera when the surface first appears and recomputes the transform when it is
     * resized. Returning true from onSurfaceTextureDestroyed lets the view release the
     * SurfaceTexture itself.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            configureTransform(width, height)
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
    }

    /**
     * Ignores the session if the device was closed in the meantime. Otherwise it stores the
     * session and starts a repeating continuous-picture autofocus preview on the background
     * handler, with no per-frame callback.
     */
    private fun onConfiguredCameraCaptureSession(cameraCaptureSession: CameraCaptureSession) {

        if (null != cameraDevice) {
            captureSession = cameraCaptureSession
            try {

                previewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )

                // Finally, we start displaying the camera preview.
                previewRequestBuilder?.build()
                    ?.let {
                        captureSession?.setRepeatingRequest(
                            it,
                            null,
                            backgroundHandler
                        )
                    }
            } catch (e: CameraAccessException) {
                ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
            }
        }
    }

    /**
     * The lint permission warning is suppressed. Any exception from opening the camera is caught
     * below and reported.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera(width: Int, height: Int) {

        // Outputs and transform must be ready before opening, because onOpened immediately builds
        // the session from imageReader and previewSize.
        setUpCameraOutputs(width, height)
        configureTransform(width, height)

        try {
            // Waits up to 2.5 seconds for the permit. On timeout nothing is opened and nothing is
            // reported. Otherwise the permit is released by a device callback, at once when
            // cameraId is null, or below when openCamera throws.
            if (cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                try {
                    cameraId?.let { cameraManager?.openCamera(it, cameraDeviceStateCallback, backgroundHandler) }
                        ?: cameraOpenCloseLock.release()
                } catch (e: Exception) {
                    cameraOpenCloseLock.release()
                    // Rethrown so the outer catch reports it.
                    throw e
                }
            }
        } catch (e: Exception) {
            ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
        }
    }

    /**
     * Walks every camera id and skips front-facing ones. For each camera with a stream map, it
     * creates a JPEG ImageReader at the largest JPEG size and picks previewSize with that size's
     * aspect ratio. cameraId takes each non-front id in turn.
     */
    private fun setUpCameraOutputs(width: Int, height: Int) {

        val manager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        cameraManager = manager

        manager?.let {
            try {
                for (cameraId in it.cameraIdList ?: emptyArray()) {

                    val characteristics = cameraManager?.getCameraCharacteristics(cameraId)

                    // We don't use a front facing camera.
                    val cameraDirection =
                        cameraManager?.getCameraCharacteristics(cameraId)
                            ?.get(CameraCharacteristics.LENS_FACING)
                    // A camera whose facing is unknown is kept, not skipped.
                    if (cameraDirection != null
                        && cameraDirection == CameraCharacteristics.LENS_FACING_FRONT
                    ) {
                        continue
                    }

                    val map =
                        characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

                    if (map != null) {
                        // For still image captures, we use the largest available size.
                        val largest = map.getOutputSizes(ImageFormat.JPEG)
                            ?.maxWithOrNull(CompareSizesByArea())

                        if (largest != null)
                            imageReader =
                                ImageReader.newInstance(
                                    largest.width,
                                    largest.height,
                                    ImageFormat.JPEG,
                                    2
                                ).also {
                                    val previewDimensions = getPreviewDimensions()

                                    previewSize = chooseOptimalSize(
                                        map.getOutputSizes(SurfaceTexture::class.java),
                                        width,
                                        height,
                                        previewDimensions.second,
                                        previewDimensions.first,
                                        largest
                                    )
                                }
                    }

                    this.cameraId = cameraId
                }
            } catch (e: CameraAccessException) {
                ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
            }
        }
    }

    /**
     * Each call creates and starts a new HandlerThread and points backgroundHandler at its looper.
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground")
            .also { it.start() }
        backgroundHandler = Handler(backgroundThread?.looper)
    }

    /**
     * quitSafely lets already queued messages run before the looper stops. join then waits for the
     * thread to end, so nothing posted to backgroundHandler runs after this returns.
     */
    private fun stopBackgroundThread() {

        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
        } catch (e: InterruptedException) {
            ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR)
        }
    }

    /**
     * Each device callback releases the permit taken in openCamera. onOpened hands the device to
     * createCameraPreviewSession. Disconnect and error close the device and clear the field, and
     * an error also ends the activity.
     */
    private val cameraDeviceStateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(cameraDvc: CameraDevice) {
            // This method is called when the camera is opened.
            cameraOpenCloseLock.release()
            cameraDevice = cameraDvc
            createCameraPreviewSession()
        }

        override fun onDisconnected(cameraDvc: CameraDevice) {
            cameraOpenCloseLock.release()
            cameraDvc.close()
            cameraDevice = null
        }

        override fun onError(cameraDvc: CameraDevice, i: Int) {
            cameraOpenCloseLock.release()
            cameraDvc.close()
            cameraDevice = null
            finish() //Finish activity if there is an error
        }
    }

    private val cameraSessionStateCallback = object : CameraCaptureSession.StateCallback() {

        override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
            onConfiguredCameraCaptureSession(cameraCaptureSession)
        }

        // A failed configuration is ignored, so no preview request is started.
        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) = Unit
    }

    /**
     * Runs when validate is pressed. It registers the image listener again, then sends one still
     * request to the ImageReader surface on the existing session.
     */
    private fun takePhoto() {

        imageReader?.setOnImageAvailableListener(
            { reader ->
                val image = reader.acquireNextImage()
                // The image goes to the ImageHandler Runnable on the background thread, which
                // saves it and calls saveImageListener.
                backgroundHandler?.post(
                    imageHandler.handleImage(image, saveImageListener)
                )
            }, backgroundHandler
        )

        // ROTATION_90 (value 1) is passed on as (360 - 1 * 90) % 360 = 270 degrees. With a sensor
        // orientation of 90, getJpegOrientation then returns (90 + 270 + 360) % 360 = 0.
        cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            ?.apply {
                imageReader?.surface?.let { addTarget(it) }

                set(
                    CaptureRequest.JPEG_ORIENTATION,
                    safeLet(rotationDevice, cameraId) { rotation, id->

                        cameraManager
                            ?.getCameraCharacteristics(id)
                            ?.let { getJpegOrientation(it, (360 - rotation * 90) % 360) }
                    }
                )

                build()
                    ?.let { captureBuilder ->
                        captureSession?.capture(
                            captureBuilder, captureCallback, backgroundHandler
                        )
                    }
            }
    }

    /**
     * Puts the Uri under the "output" extra of the activity's own intent, returns that intent with
     * RESULT_OK and finishes. It is called from the background thread that saved the image.
     */
    private val saveImageListener = object : SaveImageListener {

        override fun onSavedImage(uri: Uri) {
            intent.putExtra("output", uri)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Switches between the live preview and the frozen shot. When ready, the current TextureView
     * frame is copied into captureImageView, and validate and delete replace the take button.
     */
    @SuppressLint("RestrictedApi")
    private fun updateUI(isPictureReady: Boolean) {
        validatePhotoBtn?.setVisible(isPictureReady)
        deletePhotoBtn?.setVisible(isPictureReady)

        takePhotoBtn?.setVisible(!isPictureReady)
        textureView?.setVisible(!isPictureReady)

        if (isPictureReady)
            captureImageView?.setImageBitmap(textureView?.bitmap)
        captureImageView?.setVisible(isPictureReady)
    }

    /**
     * Take freezes the frame, validate captures and returns a still, and delete goes back to the
     * preview and runs initializeCameraSession again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        textureView = findViewById(R.id.camera_texture_view)
        captureImageView = findViewById(R.id.capture_camera_image)
        takePhotoBtn = findViewById(R.id.take_photo_btn)
        validatePhotoBtn = findViewById(R.id.validate_photo_btn)
        deletePhotoBtn = findViewById(R.id.delete_photo_btn)

        Picasso.get()
            .load(cameraOverlay?.watermark)
            .into(findViewById<ImageView>(R.id.image))

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = cameraOverlay?.title
            setNavigationOnClickListener {
                finish()
            }
        }

        findViewById<TextView?>(R.id.text)?.apply {
            setTextAndVisibility(cameraOverlay?.description)
        }

        validatePhotoBtn?.setOnClickListener { takePhoto() }
        takePhotoBtn?.setOnClickListener { updateUI(true) }
        deletePhotoBtn?.setOnClickListener {
            updateUI(false)
            initializeCameraSession()
        }
    }

    /**
     * Closes the camera objects before stopping the thread that delivers their callbacks.
     */
    override fun onPause() {
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    /**
     * Camera setup is repeated on every resume because onPause tears all of it down.
     */
    override fun onResume() {

        super.onResume()
        initializeCameraSession()
    }

    /**
     * Display rotation as a Surface.ROTATION_* constant. On API 30 and later it comes from the
     * activity's display and is null when there is none.
     */
    private val rotationDevice: Int?
        get() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                display?.rotation
            else
                windowManager.defaultDisplay.rotation

    /**
     * Layout from the overlay; null when no overlay was passed.
     */
    override val layoutId get() = cameraOverlay?.layoutId

    companion object {

        /**
         * Builds the launch intent with the overlay under "CAMERA_OVERLAY_EXTRA" and marks it with
         * an action string that wasStartedForResult checks.
         */
        fun newIntent(overlay: CameraOverlay): Intent =
            SingleFragmentActivity.newIntent(
                eiApplication,
                EiImageCaptureWithOverlayActivity::class.java,
                Bundle().withSerializableExtra(
                    "CAMERA_OVERLAY_EXTRA",
                    overlay
                )
            ).apply {
                action = "ACTION_IMAGE_CAPTURE_WITH_OVERLAY"
            }

        /**
         * True only when the intent carries that action, so a caller can tell this activity's
         * intents from others.
         */
        fun wasStartedForResult(data: Intent?): Boolean = data?.action == "ACTION_IMAGE_CAPTURE_WITH_OVERLAY"
    }
}


/**
 * An EiImageCapture From Camera With Overlay [Intent] [String] action.
 */
private const val ACTION_IMAGE_CAPTURE_WITH_OVERLAY = "ACTION_IMAGE_CAPTURE_WITH_OVERLAY"

/**
 * An EiImageCapture From Camera With Overlay [Intent] [String] extra.
 */
private const val CAMERA_OVERLAY_EXTRA = "CAMERA_OVERLAY_EXTRA"

private const val COORDINATE_ZERO = 0f

private const val FULL_ANGLE = 360
private const val FLAT_ANGLE = FULL_ANGLE / 2f

private const val RIGHT_ANGLE = FULL_ANGLE / 4
/**
 * 45 degrees, the half step that getJpegOrientation adds before rounding to a multiple of 90.
 */
private const val HALF_RIGHT_ANGLE = RIGHT_ANGLE / 2

/**
 * 2500 ms, the same wait that openCamera uses for the permit.
 */
private const val TIMEOUT_CAMERA_LOCK = 2500L /* 2.5 seconds */
