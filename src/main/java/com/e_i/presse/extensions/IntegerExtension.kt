package com.e_i.presse.extensions

import android.content.Context
import android.util.TypedValue

/**
 * Converts the dp number to pixels according to [context].
 */
fun Int._toDp(context: Context?): Int {
    // Multiplies by density, so this converts dp to pixels. For example, 10 at density 2.75 gives
    // 27 after truncation. A null context returns the value unchanged.
    return if (context == null) this else (this * context.resources.displayMetrics.density).toInt()
}

/**
 * Converts the dp number to pixels according to [context].
 */
fun Int._toPixelFromDp(context: Context?): Int {
    // toInt() truncates toward zero rather than rounding.
    return if (context == null) this else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics).toInt()
}

/**
 * Converts the sp number to pixels according to [context].
 */
fun Int._toPixelFromSp(context: Context?): Int {
    // SP conversion includes the user's font scale, so the result can differ from the dp
    // conversion of the same number.
    return if (context == null) this else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), context.resources.displayMetrics).toInt()
}
