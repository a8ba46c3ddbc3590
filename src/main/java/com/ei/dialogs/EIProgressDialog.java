/*
 * Lets a platform ProgressDialog stand wherever an EIDialogInterface is expected; it must be shown
 * through the inherited ProgressDialog show(), since the interface's show overloads ignore their
 * arguments.
 */
package com.ei.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ei.dialogs.listener.EIPrivateDialogListener;

/**
 * A {@link ProgressDialog} that implements {@link EIDialogInterface}.
 * The fragment related operations do nothing; added and visible states follow {@link #isShowing()}.
 */
public class EIProgressDialog extends ProgressDialog implements EIDialogInterface {

    public EIProgressDialog(Context context) {
        super(context);
    }

    public EIProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show(FragmentManager manager, String tag, boolean replace) {
    }

    @Override
    public int show(FragmentTransaction ft, String tag, boolean replace) {
        // Returns 0 in place of a transaction id because nothing is committed.
        return 0;
    }

    @Override
    public boolean isAdded() {
        return isShowing();
    }

    @Override
    public boolean isVisible() {
        return isShowing();
    }

    @Override
    public boolean isShouldBeDismissedByNextDialog() {
        // Always true, so this dialog reports that any following dialog should dismiss it.
        return true;
    }

    @Override
    public void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener) {
    }

    /**
     * The flag is ignored; dismiss() keeps its ProgressDialog behavior.
     */
    @Override
    public void setDialogDismissable(boolean dismissable) {
    }

    @Override
    public void onDialogAttachedToWindow() {
    }

}
