package com.ei.detail.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ei.detail.ReElement

/**
 * Invisible element of a form that takes the focus when shown, so that no input of the form
 * gets it (and opens the keyboard) on start up.
 */
class ReFocusThiefElement : ReElement(0) {

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return View(inflater.context).apply {
            view = this
            layoutParams = ViewGroup.LayoutParams(0, 0)
            isFocusable = true
            isFocusableInTouchMode = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            post { requestFocus() }
        }
    }
}
