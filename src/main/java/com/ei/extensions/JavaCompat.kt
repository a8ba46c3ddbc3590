/*
 * Wraps the Drawable tint extension in a companion function and returns its result.
 */
package com.ei.extensions

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class JavaCompat {
    companion object {
        fun drawableTint(
            drawable: Drawable,
            @ColorInt color: Int
        ): Drawable = drawable.tint(color)
    }
}
