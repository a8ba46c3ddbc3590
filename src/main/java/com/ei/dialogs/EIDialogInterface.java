package com.ei.dialogs;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.view.EIDummyAttachDialogView;

/**
 * Common contract for the dialogs. Through EIDialogViewListener the dummy attach view can call
 * onDialogAttachedToWindow. isAdded and isVisible are met by DialogFragment.
 */
public interface EIDialogInterface extends EIDummyAttachDialogView.EIDialogViewListener {

    void setDialogDismissable(final boolean dismissable);

    void show(FragmentManager fm, String tag, boolean allowingStateLoss);

    int show(FragmentTransaction transaction, String tag, boolean allowingStateLoss);

    void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener);

    void dismiss();

    boolean isAdded();

    /**
     * Tells whether this dialog should be dismissed when the next dialog is opened.
     * <p/>
     * Dialogs that may stay stacked under other dialogs should return false.
     *
     * @return shouldBeDismissedByNextDialog
     */
    boolean isShouldBeDismissedByNextDialog();

    boolean isVisible();
}
