/*
 * Asks the user in a cancelable dialog whether they like the app and passes the answer to a
 * Listener. The overridden hooks each receive the dialog's view: one puts the app name into the
 * greeting, the other two wire the like and dislike buttons. Each button logs an analytics event,
 * calls the listener and then dismisses. Backing out or tapping outside goes through onCancel
 * instead, which reports the cancellation with this dialog as argument.
 */
package com.e_i.presse.view.rate;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.e_i.presse.R;
import com.e_i.presse.core.view.CustomDialogFragmentBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;

public class AppreciateDialog extends CustomDialogFragmentBase<AppreciateDialog.Listener>
{
    /**
     * The listener is assigned straight to the inherited field. setCancelable(true) lets back
     * presses and outside taps cancel the dialog and so reach onCancel.
     */
    public static AppreciateDialog newInstance(Listener listener){
        AppreciateDialog dialog = new AppreciateDialog();
        dialog.setCancelable(true);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void getInitialTextViewId(@NonNull View view)
    {
        CustomTextView textView = view.findViewById(R.id.initial_textview);
        // The rating label is a format string whose placeholder receives the full application
        // name.
        textView.setText(String.format(getString(R.string.rating_label_initial), getString(R.string.application_full_name)));
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.dialog_appreciate_app_layout;
    }

    @Override
    public void getNegativeTextViewIdAndListener(@NonNull View view)
    {
        CustomTextView textView = view.findViewById(R.id.dont_appreciate_button_textview);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no listener, both the analytics tag and the callback are skipped, but the
                // dialog is still dismissed.
                if (listener != null) {
                    AnalyticsHelper.tagClickOnDontReallyLikeAppButton();
                    listener.userHasClickedOnDontLikeAppButton();
                }
                dismiss();
            }
        });
    }

    @Override
    public void getPositiveTextViewIdAndListener(View view)
    {
        CustomTextView textView = view.findViewById(R.id.appreciate_button_textview);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) {
                    AnalyticsHelper.tagClickOnLikeAppButton();
                    listener.userHasClickedOnLikeAppButton();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null) {
            listener.userHasCancelledDialog(this);
        }
        // Buttons close the dialog through dismiss(), which does not run onCancel, so this
        // callback fires only for a back press or an outside tap.
        super.onCancel(dialog);
    }

    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener
    {
        void userHasCancelledDialog(DialogFragmentBase dialogFragment);

        void userHasClickedOnDontLikeAppButton();

        void userHasClickedOnLikeAppButton();
    }
}
