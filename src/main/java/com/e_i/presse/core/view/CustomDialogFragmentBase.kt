/*
 * Dialog base whose subclasses wire the inflated view's initial, positive and negative text views;
 * positive clicks return false, so onClick in DialogFragmentBase treats them as negative.
 */
package com.e_i.presse.core.view

import android.view.View

abstract class CustomDialogFragmentBase<T : DialogFragmentBase.DialogFragmentBaseListener?> : DialogFragmentBase<T>() {
    abstract fun getInitialTextViewId(view: View?)
    abstract fun getNegativeTextViewIdAndListener(view: View?)
    abstract fun getPositiveTextViewIdAndListener(view: View?)

    override fun createView(): View {
        val view = super.createView()
        getInitialTextViewId(view)
        getPositiveTextViewIdAndListener(view)
        getNegativeTextViewIdAndListener(view)
        return view
    }

    override fun handlePositiveButtonClick(): Boolean {
        return false
    }
}
