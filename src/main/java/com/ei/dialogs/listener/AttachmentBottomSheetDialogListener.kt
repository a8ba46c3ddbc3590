/*
 * Callbacks for the camera and folder items of the attachment sheet.
 */
package com.ei.dialogs.listener

abstract class AttachmentBottomSheetDialogListener : EiBottomSheetDialogListener() {
    abstract fun onItemCameraClick()

    abstract fun onItemFolderClick()
}
