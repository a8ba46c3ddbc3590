/*
 * Receives the Custom Tabs service events that ServiceConnection relays.
 */
package com.ei.utils.chrome.shared

import androidx.browser.customtabs.CustomTabsClient

interface ServiceConnectionCallback {
    fun onServiceConnected(client: CustomTabsClient?)

    fun onServiceDisconnected()
}
