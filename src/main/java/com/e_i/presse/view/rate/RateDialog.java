/*
 * Invites the user to rate the app, with no listener involved. The rate button logs an event and
 * opens the app's Play Store page but leaves the dialog open. The not-now button logs a refusal
 * and dismisses the dialog.
 */
package com.e_i.presse.view.rate;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.e_i.presse.R;
import com.e_i.presse.core.view.CustomDialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.NavigationUtils;

public class RateDialog extends CustomDialogFragmentBase
{
    /**
     * No listener is set; every reaction is handled inside this dialog.
     */
    public static RateDialog newInstance(){
        RateDialog dialog = new RateDialog();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void getInitialTextViewId(@NonNull View view)
    {
        // nothing here
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.dialog_rate_app_layout;
    }

    @Override
    public void getNegativeTextViewIdAndListener(@NonNull View view)
    {
        // nothing here
    }

    @Override
    public void getPositiveTextViewIdAndListener(View view)
    {
        CustomTextView rateAppButton = view.findViewById(R.id.rate_app_button);
        rateAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsHelper.tagClickOnRateAppButton();
                NavigationUtils.openApplicationPlayStorePage(getContext());
            }
        });

        CustomTextView notNowButton = view.findViewById(R.id.dont_rate_app_button);
        notNowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AnalyticsHelper.tagClickOnDontRateAppButton();
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling by back press or outside tap is logged as the same refusal event as the
        // not-now button. Because dismiss() does not trigger onCancel, a not-now tap is logged
        // only once.
        AnalyticsHelper.tagClickOnDontRateAppButton();
        super.onCancel(dialog);
    }
}
