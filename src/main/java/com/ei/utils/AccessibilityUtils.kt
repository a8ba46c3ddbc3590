package com.ei.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.ei.EIApplication

object AccessibilityUtils {

    private val accessibilityManager: AccessibilityManager?
        get() = EIApplication.getResourcesContext()?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

    /**
     * @return true when an accessibility service (e.g. TalkBack) is running.
     */
    fun isEnabled(): Boolean = accessibilityManager?.isEnabled == true

    /**
     * Makes the running accessibility service read [text].
     */
    fun announceForAccessibility(text: CharSequence?) {
        val manager = accessibilityManager ?: return
        if (!manager.isEnabled || text == null) return
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.text.add(text)
        manager.sendAccessibilityEvent(event)
    }
}
