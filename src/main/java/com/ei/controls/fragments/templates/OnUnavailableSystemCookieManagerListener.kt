package com.ei.controls.fragments.templates

import android.app.Activity

/**
 * A callback interface for a android activity
 * in order to notify when there's no available system cookie manager
 * from the active [android.view.View] of the current fragment
 */
interface OnUnavailableSystemCookieManagerListener {
    /**
     * A callback method that is supposed to be implemented
     * by any interested android interface unit willing to act on a
     * no available cookie manager
     */
    fun onUnavailableSystemCookieManager(activity:Activity?) {}
}
