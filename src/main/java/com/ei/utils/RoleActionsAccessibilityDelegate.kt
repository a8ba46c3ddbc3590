package com.ei.utils

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

open class RoleActionsAccessibilityDelegate constructor(
    /*
     * Description will be used as RoleDescription
     */
    private val roleDescription: CharSequence?,
    private val accessibilityActions: List<AccessibilityNodeInfoCompat.AccessibilityActionCompat>?
) : AccessibilityDelegateCompat() {

    constructor(
        roleDescription: CharSequence?,
        accessibilityAction: AccessibilityNodeInfoCompat.AccessibilityActionCompat
    ) : this(roleDescription, listOf(accessibilityAction))

    /**
     * clickDescription becomes the ACTION_CLICK label, so a null description makes the node drop
     * its click action.
     */
    constructor(
        roleDescription: CharSequence?,
        clickDescription: String?
    ) : this(
        roleDescription,
        AccessibilityNodeInfoCompat.AccessibilityActionCompat(
            AccessibilityNodeInfoCompat.ACTION_CLICK,
            clickDescription
        )
    )

    override fun onInitializeAccessibilityNodeInfo(v: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(v, info)
        // Remove the node's name from the info, so that talkback doesn't interpret it as the node's class
        info.className = ""
        // The role description
        if (this.roleDescription != null) {
            // With a null roleDescription the role left by the superclass stays as it was.
            info.roleDescription = this.roleDescription
        }
        // When no description is provided the action has to be removed from the node
        accessibilityActions?.forEach { action ->
            if (action.label == null) {
                // Any action with a null label removes ACTION_CLICK and clickability, whichever
                // action it carried; labelled actions are added unchanged.
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
                info.isClickable = false
            } else {
                info.addAction(action)
            }
        }
    }
}
