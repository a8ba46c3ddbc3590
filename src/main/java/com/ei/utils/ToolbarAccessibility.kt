package com.ei.utils

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

/**
 * Gives the navigation (back) button of the toolbar the click description [clickDescription] for accessibility services.
 */
fun Toolbar.setRoleDescriptionToolbar(clickDescription: String?) {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        if (child is ImageButton && child.contentDescription == navigationContentDescription) {
            ViewCompat.setAccessibilityDelegate(child, RoleActionsAccessibilityDelegate(null, clickDescription))
        }
    }
}
