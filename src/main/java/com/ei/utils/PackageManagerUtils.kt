package com.ei.utils

import com.ei.extensions.eiApplication

/**
 * Utilities around the Android Package Manager.
 */
object PackageManagerUtils {
    /**
     * Checks whether a package with a launch intent is installed on the device.
     */
    fun isAppInstalled(packageName: String) = eiApplication.packageManager.getLaunchIntentForPackage(packageName) != null
}
