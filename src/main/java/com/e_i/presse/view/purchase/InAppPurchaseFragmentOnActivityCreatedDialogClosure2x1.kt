package com.e_i.presse.view.purchase

import com.e_i.presse.core.view.DialogFragmentBase
import com.e_i.presse.view.common.MessageDialog

class InAppPurchaseFragmentOnActivityCreatedDialogClosure2x1 : MessageDialog.Listener {
    override fun userHasDismissedDialog(dialog: DialogFragmentBase<*>?) {}

    override fun userHasValidatedMessageDialog() {}
}
