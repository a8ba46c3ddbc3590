package com.e_i.presse.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

/**
 * Returns a copy of the drawable rotated by [degree].
 */
fun Drawable._rotate(degree: Float): Drawable {
    val bm = toBitmap()
    val matrix = Matrix()
    matrix.postRotate(degree)
    val bmRotate = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
    return BitmapDrawable(Resources.getSystem(), bmRotate)
}
