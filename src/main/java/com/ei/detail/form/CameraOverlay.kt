/*
 * Serializable camera overlay settings, passed as an intent extra.
 */
package com.ei.detail.form

import java.io.Serializable

data class CameraOverlay(
    var layoutId: Int?,
    var title: String?,
    var watermark: String?,
    var description: String?
) : Serializable
