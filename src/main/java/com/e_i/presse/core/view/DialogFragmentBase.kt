/*
 * Builds an AlertDialog from an inflated layout with an optional title and optional positive and
 * negative buttons, each skipped when its resource id is 0. Both buttons route to this fragment's
 * onClick, where handlePositiveButtonClick may decline a positive click and fall back to the
 * negative path that notifies the listener.
 */
package com.e_i.presse.core.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment

abstract class DialogFragmentBase<T : DialogFragmentBase.DialogFragmentBaseListener?> : DialogFragment(), DialogInterface.OnClickListener {
    @JvmField
    protected var listener: T? = null
    @JvmField
    protected var titleId = 0
    @JvmField
    protected var positiveButtonTextId = 0
    @JvmField
    protected var negativeButtonTextId = 0
    abstract val layoutId: Int

    init {
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A false return means the positive click was not handled, so it is treated as a
            // dismissal.
            if (!handlePositiveButtonClick()) {
                handleNegativeButtonClick()
            }
        } else {
            handleNegativeButtonClick()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        if (titleId != 0) {
            builder.setTitle(titleId)
        }
        builder.setView(createView())
        if (positiveButtonTextId != 0) {
            builder.setPositiveButton(positiveButtonTextId, this)
        }
        if (negativeButtonTextId != 0) {
            builder.setNegativeButton(negativeButtonTextId, this)
        }
        return builder.create()
    }

    /**
     * The dialog is closed whenever the fragment pauses; the state-loss variant avoids an
     * exception when state has already been saved.
     */
    override fun onPause() {
        dismissAllowingStateLoss()
        super.onPause()
    }

    open fun createView(): View {
        return requireActivity().layoutInflater.inflate(layoutId, null)
    }

    open fun handleNegativeButtonClick() {
        listener?.userHasDismissedDialog(this)
    }

    abstract fun handlePositiveButtonClick(): Boolean
    interface DialogFragmentBaseListener {
        fun userHasDismissedDialog(dialog: DialogFragmentBase<*>?)
    }
}
