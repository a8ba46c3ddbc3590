package com.e_i.presse.extensions

import android.content.Context
import android.content.res.Configuration

/**
 * Encapsulates the logic to know whether the app displays in light or dark theme.
 */
fun Context._isAppInDarkMode(): Boolean {
    // The infix "and" binds tighter than "==", so only the night bits are compared. An undefined
    // night mode counts as light.
    return this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
