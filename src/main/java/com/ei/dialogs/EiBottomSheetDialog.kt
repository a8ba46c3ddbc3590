/*
 * Base bottom sheet fragment. onCreateDialog asks the subclass for its content view, adds extra
 * bottom padding, sets the view on the dialog, then reads the sheet's BottomSheetBehavior from the
 * parent's layout params. The parent only exists after setContentView, so setBottomSheetBehavior
 * has no effect until the dialog is created.
 */
package com.ei.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ei.R
import com.ei.dialogs.listener.EiBottomSheetDialogListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Abstract class for open the EiBottomSheetDialog, depending on the app
 *
 */
abstract class EiBottomSheetDialog<T : EiBottomSheetDialogListener> : BottomSheetDialogFragment() {

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Subclasses call this with ?., so a null listener is tolerated.
     */
    var dialogListener: T? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val contentView = getContentView()
        contentView.setPadding(
            contentView.paddingLeft,
            contentView.paddingTop,
            contentView.paddingRight,
            contentView.paddingBottom + contentView.resources.getDimension(R.dimen.default_margin_v).toInt()
        )
        dialog.setContentView(contentView)
        // A failed cast anywhere in this chain leaves the field null instead of throwing.
        bottomSheetBehavior = ((contentView.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<*>
        return dialog
    }


    abstract fun getContentView(): View

    fun setBottomSheetBehavior(callback: BottomSheetBehavior.BottomSheetCallback?) {
        bottomSheetBehavior?.setBottomSheetCallback(callback)
    }
}
