/*
 * Handles message-dialog callbacks by doing nothing, whether the dialog is dismissed or validated.
 */
package com.e_i.presse.view.purchase

import com.e_i.presse.core.view.DialogFragmentBase
import com.e_i.presse.view.common.MessageDialog

class InAppPurchaseErrorDialogListener : MessageDialog.Listener {
    override fun userHasDismissedDialog(dialog: DialogFragmentBase<*>?) {}

    override fun userHasValidatedMessageDialog() {}
}
