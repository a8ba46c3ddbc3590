/*
 * Tints a drawable with a resource color and returns the receiver for chaining.
 */
package com.e_i.presse.core.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable._tint(context: Context, @ColorRes colorId: Int): Drawable = apply {
    // mutate keeps the tint from reaching drawables that share this one's constant state.
    val wrappedDrawable = DrawableCompat.wrap(this).mutate()
    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, colorId))
    invalidateSelf()
}
