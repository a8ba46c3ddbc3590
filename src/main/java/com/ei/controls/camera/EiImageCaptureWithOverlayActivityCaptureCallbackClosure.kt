package com.ei.controls.camera

import android.hardware.camera2.CameraCaptureSession

/**
 * An EiImageCapture From Camera With Overlay specific [CameraCaptureSession.CaptureCallback].
 *
 * @constructor a new instance of [EiImageCaptureWithOverlayActivityCaptureCallbackClosure].
 */
class EiImageCaptureWithOverlayActivityCaptureCallbackClosure : CameraCaptureSession.CaptureCallback() {}
