package com.ei.utils

import android.content.Context

object ResourcesUtils {

    /**
     * @return the integer resource named [name] of the application package.
     * @throws android.content.res.Resources.NotFoundException when there is none.
     */
    @JvmStatic
    fun getInteger(context: Context, name: String): Int =
        context.resources.getInteger(getIdentifier(context, name, "integer"))

    /**
     * @return the bool resource named [name] of the application package.
     * @throws android.content.res.Resources.NotFoundException when there is none.
     */
    @JvmStatic
    fun getBoolean(context: Context, name: String): Boolean =
        context.resources.getBoolean(getIdentifier(context, name, "bool"))

    /**
     * @return the screen resolution as "widthxheight" in pixels.
     */
    fun getResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    private fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
