/*
 * Resolves the selectableItemBackground theme attribute to a drawable resource id. The id is
 * either cached once from the application's resource context or read anew from a given context's
 * theme on each call.
 */
package com.ei.views

import android.content.Context
import android.util.TypedValue
import androidx.annotation.DrawableRes
import com.ei.EIApplication

object ClickableBackgroundResourceFetcher {

    val defaultSelectableItemRes: Int by lazy {
        val outValue = TypedValue()
        val resourceContext = EIApplication.getResourcesContext()
        resourceContext.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // This stays 0 when the theme does not resolve the attribute.
        outValue.resourceId
    }

    @DrawableRes
    fun getContextSpecificSelectableItemRes(context: Context): Int {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        return outValue.resourceId
    }
}
