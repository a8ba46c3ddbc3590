/*
 * A dialog fragment that shows its content in an EIDialogView, keeps its texts, layout id and date
 * across recreation, and reports dismissal and window attachment to two optional listeners. The
 * show methods reset the display-retry clock and add the fragment to a transaction. onCreateDialog
 * then restores saved state and builds the view with the stored dismissable flag. Once the view is
 * attached, onDialogAttachedToWindow waits for the fragment to become visible before warning the
 * private listener, and onDismiss notifies both listeners.
 */
package com.ei.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.view.EIDialogView;
import com.ei.dialogs.view.EIDummyAttachDialogView;
import com.ei.utils.AccessibilityUtils;
import com.ei.utils.Log;

import java.util.Calendar;

public class EIDialog extends DialogFragment implements EIDialogInterface {

    protected CharSequence cancelText;
    protected Calendar date;
    protected EIDialogListener dialogListener;
    protected EIDialogView dialogView;
    protected int layoutId;
    protected CharSequence message;
    protected EIPrivateDialogListener privateDialogListener;
    protected CharSequence title;
    protected CharSequence validateText;
    /**
     * Kept here so onCreateDialog can apply it to a view created after setDialogDismissable was
     * called.
     */
    private boolean dismissable = true;
    private boolean shouldBeDismissedByNextDialog = true;
    private boolean isWaiting = false;
    /**
     * Time in milliseconds of the first attach attempt since the last show call; -1 means none
     * yet.
     */
    private long firstDisplayTryTime = -1;

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // a direct dismissal may fail; a second attempt is made from a thread below
            Log.e("Unable to dismiss dialog properly with direct call to super method.");
        }
        // Second attempt, made only while the fragment is still visible and has a fragment
        // manager; any failure is logged, not thrown.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (EIDialog.this != null && (EIDialog.this.isVisible()) && (EIDialog.this.getFragmentManager() != null)) {
                        EIDialog.super.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("Unable to dismiss dialog properly");
                }
            }
        }.start();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Must run before the view is built so subclasses reading the fields see restored values;
        // a null bundle leaves the fields untouched.
        restoreInstanceState(savedInstanceState);
        dialogView = new EIDialogView(getActivity(), R.style.DialogNoFrame);
        dialogView.setDismissable(dismissable);
        // The outside-touch setting comes from isCanceledOnTouchOutside, so overriding that method
        // changes it for every new view.
        dialogView.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialogView;
    }

    /**
     * Polls every 50 ms on the main looper until the fragment is visible or 5000 ms have passed
     * since the first attempt, then warns the private listener. For example, a first call at t=0
     * with the fragment visible from t=120 retries at 50, 100 and 150, and notifies at 150. If the
     * fragment never becomes visible, the listener is still warned after about 5000 ms.
     */
    @Override
    public void onDialogAttachedToWindow() {
        // Only the first call after show sets the start time, so retries measure against the same
        // deadline.
        if (firstDisplayTryTime == -1) {
            firstDisplayTryTime = System.currentTimeMillis();
        }
        if (!isVisible() && System.currentTimeMillis() < firstDisplayTryTime + 5000) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDialogAttachedToWindow();
                    Log.d("procrastinating dialog");
                }
            }, 50);
            return;
        }
        Log.v("dialog attached");
        if (privateDialogListener != null) {
            Log.v("dialog listener warned");
            privateDialogListener.dialogViewWasAttachedToWindow(this);
        }
    }

    /**
     * The superclass runs first, then the public listener and then the private one, each only if
     * set.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialogListener != null) {
            dialogListener.dialogWasDismissed(this);
        }

        if (privateDialogListener != null) {
            privateDialogListener.dialogWasDismissed(this);
        }
    }

    /**
     * Keys match those read in restoreInstanceState. Listeners and the boolean flags are not
     * written, so after recreation they keep their field defaults unless set again.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.v("Saving dialog state");
        outState.putInt("this.layoutId", layoutId);
        outState.putCharSequence("this.title", title);
        outState.putCharSequence("this.message", message);
        outState.putCharSequence("this.validateText", validateText);
        outState.putCharSequence("this.cancelText", cancelText);
        outState.putSerializable("this.date", date);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Announces a generic window-opened message to accessibility services each time the view
        // is created.
        AccessibilityUtils.INSTANCE.announceForAccessibility(getString(R.string.common_a11y_window_announcement));
        if (view != null) {
            view.setClipToOutline(true);
        }
    }

    public void restoreInstanceState(final Bundle savedInstanceState) {
        Log.v("Restoring dialog state");
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("this.layoutId");
            title = savedInstanceState.getCharSequence("this.title");
            message = savedInstanceState.getCharSequence("this.message");
            validateText = savedInstanceState.getCharSequence("this.validateText");
            cancelText = savedInstanceState.getCharSequence("this.cancelText");
            date = (Calendar) savedInstanceState.getSerializable("this.date");
        }
    }

    /**
     * Updates a live view immediately when one exists, and stores the value for views created
     * later.
     */
    @Override
    public void setDialogDismissable(final boolean dismissable) {

        if (dialogView != null) {
            dialogView.setDismissable(dismissable);
        }
        this.dismissable = dismissable;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void show(final FragmentManager fm, final String tag, final boolean allowingStateLoss) {
        // Resets the retry clock so each new display gets its own 5000 ms window in
        // onDialogAttachedToWindow.
        firstDisplayTryTime = -1;
        setShowsDialog(true);
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        if (allowingStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Returns the transaction's commit identifier from whichever commit path is taken.
     */
    @Override
    public int show(final FragmentTransaction transaction, final String tag,
                    final boolean allowingStateLoss) {
        int result = 0;
        firstDisplayTryTime = -1;
        // The state-loss path repeats by hand what DialogFragment.show does, but commits with
        // commitAllowingStateLoss.
        if (allowingStateLoss) {
            setShowsDialog(true);
            transaction.add(this, tag);
            result = transaction.commitAllowingStateLoss();
        } else {
            result = super.show(transaction, tag);
        }
        return result;
    }

    /**
     * The added view is what calls back into this dialog on attachment, which starts the
     * visibility polling in onDialogAttachedToWindow.
     */
    public void addDummyView(final ViewGroup viewGroup) {
        // view that reports back to this dialog once it is attached to the window
        final EIDummyAttachDialogView edit = new EIDummyAttachDialogView(viewGroup.getContext(), this);
        viewGroup.addView(edit);
    }

    public CharSequence getCancelText() {
        return cancelText;
    }

    public Calendar getDate() {
        return date;
    }

    public EIDialogListener getDialogListener() {
        return dialogListener;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public CharSequence getMessage() {
        return message;
    }

    public EIPrivateDialogListener getPrivateDialogListener() {
        return privateDialogListener;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getValidateText() {
        return validateText;
    }

    /**
     * Always true here; the value is read only when onCreateDialog builds the view.
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * Defaults to true; this class only stores and returns the flag.
     */
    @Override
    public boolean isShouldBeDismissedByNextDialog() {
        return shouldBeDismissedByNextDialog;
    }

    /**
     * A flag only stored and returned here; nothing in this class reads it.
     */
    public boolean isWaiting() {
        return isWaiting;
    }

    public void setCancelText(final CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setDate(final Calendar date) {
        this.date = date;
    }

    public void setDialogListener(final EIDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
    }

    public void setMessage(final CharSequence message) {
        this.message = message;
    }

    @Override
    public void setPrivateDialogListener(final EIPrivateDialogListener privateDialogListener) {
        this.privateDialogListener = privateDialogListener;
    }

    public void setShouldBeDismissedByNextDialog(final boolean shouldBeDismissedByNextDialog) {
        this.shouldBeDismissedByNextDialog = shouldBeDismissedByNextDialog;
    }

    public void setTitle(final CharSequence title) {
        this.title = title;
    }

    public void setValidateText(final CharSequence validateText) {
        this.validateText = validateText;
    }

    public void setWaiting(final boolean isWaiting) {
        this.isWaiting = isWaiting;
    }
}
