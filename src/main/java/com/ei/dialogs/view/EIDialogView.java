/*
 * A platform Dialog whose dismiss() can be switched off: while the flag is false, dismiss()
 * returns without closing the window.
 */
package com.ei.dialogs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class EIDialogView extends Dialog {
    /**
     * Starts true, so dismissal works as in Dialog until setDismissable(false) is called.
     */
    private boolean dismissable = true;

    public EIDialogView(Context context) {
        super(context);
    }

    public EIDialogView(Context context, int theme) {
        super(context, theme);
    }

    public EIDialogView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        if (dismissable) {
            super.dismiss();
        }
    }

    public void setDismissable(boolean boo) {
        this.dismissable = boo;
    }
}
