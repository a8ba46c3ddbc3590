/*
 * Tints a drawable with a solid colour filter.
 */
package com.ei.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

fun Drawable.tint(@ColorInt color: Int): Drawable {
    // Mutating first keeps other drawables that share the same state from taking the tint.
    val mutatedDrawable = this.mutate()
    mutatedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    return mutatedDrawable
}
