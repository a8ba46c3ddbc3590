/*
 * Builds the attachment bottom sheet from three elements that subclasses supply. The photo and
 * folder elements get click handlers and are added under the root. The root is then inflated into
 * the sheet's view.
 */
package com.ei.dialogs

import android.view.LayoutInflater
import android.view.View
import com.ei.detail.ReElement
import com.ei.dialogs.listener.AttachmentBottomSheetDialogListener

/**
 * Abstract class for open the AttachmentBottomSheetDialog, depending on the app
 *
 */
abstract class AttachmentBottomSheetDialog : EiBottomSheetDialog<AttachmentBottomSheetDialogListener>() {

    /**
     * Dismisses first, then notifies. With a null listener the click only closes the sheet.
     */
    private val photoClickListener = View.OnClickListener {
        dismiss()
        dialogListener?.onItemCameraClick()
    }

    private val folderClickListener = View.OnClickListener{
        dismiss()
        dialogListener?.onItemFolderClick()
    }

    override fun getContentView(): View {
        val rootElement = rootElement
        val photoElement = photoElement.apply {
            onClickListener = photoClickListener
        }

        val folderElement = folderElement.apply {
            onClickListener = folderClickListener
        }

        rootElement.addSubElements(photoElement, folderElement)
        val inflater = LayoutInflater.from(context)
        // Uses an empty View when inflation returns null, so the dialog still gets a view.
        return rootElement.inflateAndFillView(inflater, null) ?: View(context)
    }

    abstract val rootElement: ReElement
    abstract val photoElement: ReElement
    abstract val folderElement: ReElement
}
