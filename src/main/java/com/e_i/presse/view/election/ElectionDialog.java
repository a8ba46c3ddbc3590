/*
 * Shows a cancelable election popup whose two buttons either close it or lead to the election
 * settings, and sends an analytics event for each way out: close, go to settings, or cancel.
 * newInstance must be used to build it, because it sets the listener and the configuration, and
 * createView and every handler read the configuration without a null check. The layout's own title
 * is replaced only when the configuration provides a non-empty popup title.
 */
package com.e_i.presse.view.election;

import android.content.DialogInterface;
import android.view.View;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.CustomDialogFragmentBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.ElectionOrigin;
import com.e_i.presse.view.common.CustomTextView;

public class ElectionDialog extends CustomDialogFragmentBase<ElectionDialog.Listener> {
    protected ElectionConfiguration electionConfiguration;

    /**
     * Sets the listener and configuration straight on the instance instead of through fragment
     * arguments. Cancelable is set so that back or an outside touch reaches onCancel.
     */
    public static ElectionDialog newInstance(ElectionDialog.Listener listener, ElectionConfiguration electionConfiguration) {
        ElectionDialog previewSettingsDialog = new ElectionDialog();
        previewSettingsDialog.setCancelable(true);
        previewSettingsDialog.listener = listener;
        previewSettingsDialog.electionConfiguration = electionConfiguration;
        return previewSettingsDialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // The base view may be null. An empty or missing popup title leaves the title from the
        // layout in place.
        if (view != null && !StringUtils.isEmpty(electionConfiguration.getPopupTitle())) {
            CustomTextView customTextView = view.findViewById(R.id.title_textview);
            customTextView.setText(electionConfiguration.getPopupTitle());
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification_election_layout;
    }

    @Override
    public void getInitialTextViewId(View view) {
        //Nothing to do
    }

    @Override
    public void getNegativeTextViewIdAndListener(View view) {
        CustomTextView customTextView = view.findViewById(R.id.negative_button);
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event takes the key then the campaign key, which is the reverse of the
                // argument order used for the settings event below.
                AnalyticsHelper.tagClickOnClosePopUp(electionConfiguration.getKey(),electionConfiguration.getPopupCampaignKey());
                dismiss();
            }
        });
    }

    @Override
    public void getPositiveTextViewIdAndListener(View view) {
        CustomTextView customTextView = view.findViewById(R.id.positive_button);
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings event is only tagged when a listener exists to act on it, but the
                // dialog is dismissed either way.
                if (listener != null) {
                    AnalyticsHelper.tagClickOnElectionSettings(ElectionOrigin.POP_UP,electionConfiguration.getPopupCampaignKey(),electionConfiguration.getKey());
                    listener.userHasCLickedOnGoToSettings();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires only on back or an outside touch, because dismiss() from the buttons does not
        // trigger onCancel. Close and cancel are therefore counted as separate events.
        AnalyticsHelper.tagCancelPopUp(electionConfiguration.getKey(),electionConfiguration.getPopupCampaignKey());
    }

    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener {
        void userHasCLickedOnGoToSettings();
    }
}
