/*
 * Forwards a bitmap and color to the tintBitmap extension and returns its result.
 */
package com.ei.extensions

import android.graphics.Bitmap
import androidx.annotation.ColorInt

class JavaCompatBitmap {
    companion object {
        fun getTintedBitmap(bitmap: Bitmap, @ColorInt color: Int): Bitmap = bitmap.tintBitmap(color)
    }
}
