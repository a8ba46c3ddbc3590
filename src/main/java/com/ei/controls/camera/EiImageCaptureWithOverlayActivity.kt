package com.ei.controls.camera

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
private const val HALF_RIGHT_ANGLE = RIGHT_ANGLE / 2

private const val TIMEOUT_CAMERA_LOCK = 2500L /* 2.5 seconds */
