package com.ei.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorInt

/**
 * Tints a bitmap with a given color and returns the tinted bitmap.
 *
 * @receiver The bitmap to tint.
 * @param color The color to use for tinting.
 * @return The tinted bitmap.
 */
fun Bitmap.tintBitmap(@ColorInt color: Int): Bitmap {
    val paint = Paint()
    // SRC_IN keeps the source alpha and replaces its colour. Transparent pixels stay transparent
    // and opaque ones take the tint.
    paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    // Always a new ARGB_8888 bitmap of the same size. The receiver is left unchanged.
    val bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmapResult)
    canvas.drawBitmap(this, 0f, 0f, paint)
    return bitmapResult
}
