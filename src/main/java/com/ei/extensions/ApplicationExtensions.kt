/*
 * Shortcuts to the application singleton and its strings that need no Context.
 */
package com.ei.extensions

import androidx.annotation.StringRes
import com.ei.EIApplication

val eiApplication: EIApplication
    get() = EIApplication.getApplication()

fun getAppString(@StringRes res: Int): String = EIApplication.getApplication().getString(res)
