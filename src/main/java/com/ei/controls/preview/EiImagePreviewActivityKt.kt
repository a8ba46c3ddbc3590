/*
 * Intent extra key that carries the preview screen's image Uri.
 */
package com.ei.controls.preview

internal const val IMAGE_URI_EXTRA = "IMAGE_URI_EXTRA"
