/*
 * Builds the settings menu as a column of text entries, each with tinted drawables and a click
 * listener pointing to this fragment. The in-app purchase, favourite edition and qualification
 * mode entries are shown only when the ApplicationData checks allow them. Clicks are routed by
 * view id to the matching Listener callback, except the qualification mode entry, which opens a
 * dialog directly through QualificationModeHelper. The election entry gets its title and
 * visibility from SettingsFragmentViewModel, observed once the activity is created, and its click
 * also reads that configuration for an analytics tag. Back presses go to the listener, and view
 * references are cleared in onDestroyView.
 */
package com.e_i.presse.view.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.ElectionOrigin;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;

public class SettingsFragment extends FragmentBase<SettingsFragment.Listener> implements View.OnClickListener, CustomToolbar.Listener {

    /**
     * Implemented by the host; each menu entry maps to one method, which onClick invokes only when
     * a listener is attached.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnFrontPageLayoutSettings();
        void userHasClickedOnConfidentialitySettings();
        void userHasClickedOnNotificationSettings();
        void userHasClickedOnDisplaySettings();
        void userHasClickedOnInAppPurchaseSettings();
        void userHasClickedOnHistorySettings();
        void userHasClickedOnElectionNotificationSettings();
        void userHasClickedOnFavoriteEditionSettings();

    }

    private CustomToolbar toolbar;

    private TextView rgpdTextView, frontPageTextView, notificationTextView, electionTextView, inAppTextView, historyTextView, displayTextView, kioskTextView;

    /**
     * Colour resource passed to updateTextViewDrawables for the entries' compound drawables; a
     * value of 0 would make that method do nothing.
     */
    private int drawableTintColor = R.color.text_medium;

    private SettingsFragmentViewModel viewModel;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_settings_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            this.toolbar = v.findViewById(R.id.toolbar);
            this.toolbar.setLabelText(R.string.settings_label_title);
            this.toolbar.setListener(this);

            this.displayTextView = v.findViewById(R.id.display_textview);
            updateTextViewDrawables(this.displayTextView, this.drawableTintColor);
            this.displayTextView.setOnClickListener(this);

            this.rgpdTextView = v.findViewById(R.id.rgpd_textview);
            updateTextViewDrawables(this.rgpdTextView, drawableTintColor);
            this.rgpdTextView.setOnClickListener(this);

            this.frontPageTextView = v.findViewById(R.id.front_layout_textview);
            updateTextViewDrawables(this.frontPageTextView, drawableTintColor);
            this.frontPageTextView.setOnClickListener(this);

            this.notificationTextView = v.findViewById(R.id.notification_textview);
            updateTextViewDrawables(this.notificationTextView, drawableTintColor);
            this.notificationTextView.setOnClickListener(this);

            // The election entry is neither tinted nor given text here; the observer in
            // onActivityCreated does both once the configuration arrives.
            this.electionTextView = v.findViewById(R.id.election_textview);
            this.electionTextView.setOnClickListener(this);

            this.inAppTextView = v.findViewById(R.id.in_app_textview);
            // A hidden entry gets no click listener, so its id never reaches onClick.
            if (ApplicationData.isPurchaseFeatureActivated()) {
                updateTextViewDrawables(this.inAppTextView, drawableTintColor);
                this.inAppTextView.setOnClickListener(this);
            }
            else {
                this.inAppTextView.setVisibility(View.GONE);
            }

            this.historyTextView = v.findViewById(R.id.history_textview);
            updateTextViewDrawables(this.historyTextView, this.drawableTintColor);
            this.historyTextView.setOnClickListener(this);

            this.kioskTextView = v.findViewById(R.id.favorite_edition_textview);
            if (ApplicationData.shouldKioskFavoriteBeDisplayed()) {
                updateTextViewDrawables(this.kioskTextView, this.drawableTintColor);
                this.kioskTextView.setOnClickListener(this);
            }
            else {
                this.kioskTextView.setVisibility(View.GONE);
            }


            // Held in a local rather than a field, so it is not cleared in onDestroyView; it is
            // made visible only when the mode is enabled and has a non-null value, and otherwise
            // keeps the visibility set by the layout.
            TextView qualificationModeTextView = v.findViewById(R.id.qualification_mode_textview);
            if (ApplicationData.qualificationModeEnabled() && QualificationModeHelper.INSTANCE.getQualificationMode() != null) {
                updateTextViewDrawables(qualificationModeTextView, this.drawableTintColor);
                qualificationModeTextView.setOnClickListener(this);
                qualificationModeTextView.setVisibility(View.VISIBLE);
            }
        }

        // Sent whether or not the base class returned a view.
        AnalyticsHelper.tagSettingsScreen();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory hands the repository to the view model; ViewModelProvider keeps one instance
        // per fragment, so a recreated view reuses the already loaded configuration.
        SettingsFragmentViewModel.Factory factory = new SettingsFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(SettingsFragmentViewModel.class);

        // Bound to the view lifecycle owner, so the observer stops with the current view and does
        // not touch the text views after onDestroyView has nulled them.
        if (getViewLifecycleOwner() != null) {
            viewModel.getElectionConfiguration().observe(getViewLifecycleOwner(), new Observer<ElectionConfiguration>() {
                @Override
                public void onChanged(@Nullable ElectionConfiguration electionConfiguration) {
                    // A null configuration leaves the election entry as the layout defined it.
                    if (electionConfiguration != null) {
                        electionTextView.setText(electionConfiguration.getSettingsTitle());
                        electionTextView.setVisibility(electionConfiguration.shouldSettingsBeDisplayed() ? View.VISIBLE : View.GONE);
                        updateTextViewDrawables(electionTextView, drawableTintColor);
                    }
                }
            });
        }
    }

    /**
     * Tints each non-null drawable from getCompoundDrawables (left, top, right and bottom slots)
     * with the given colour resource; it does nothing for a null view, for a colour of 0, or while
     * the fragment has no context.
     */
    private void updateTextViewDrawables(TextView textView, @ColorRes int drawableTintColor) {
        if (textView != null && drawableTintColor != 0) {
            Drawable[] drawables = textView.getCompoundDrawables();
            if (drawables.length > 0) {
                for (Drawable drawable : drawables) {
                    if (drawable != null && getContext() != null)
                        DrawableExtensionKt._tint(drawable, getContext(), drawableTintColor);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed and references dropped before super, so the destroyed views are
        // not held by the fragment, which outlives its view.
        this.rgpdTextView.setOnClickListener(null);
        this.frontPageTextView.setOnClickListener(null);
        this.notificationTextView.setOnClickListener(null);
        this.inAppTextView.setOnClickListener(null);
        this.historyTextView.setOnClickListener(null);
        this.electionTextView.setOnClickListener(null);
        this.kioskTextView.setOnClickListener(null);
        this.toolbar.setListener(null);
        this.toolbar = null;
        this.rgpdTextView = null;
        this.frontPageTextView = null;
        this.notificationTextView = null;
        this.electionTextView = null;
        this.inAppTextView = null;
        this.historyTextView = null;
        this.kioskTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed falls to the default branch and
        // is ignored.
        switch (v.getId()) {
            case R.id.rgpd_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnConfidentialitySettings();
                }
                break;
            case R.id.front_layout_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnFrontPageLayoutSettings();
                }
                break;
            case R.id.notification_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnNotificationSettings();
                }
                break;
            case R.id.election_textview:
                if (this.listener != null) {
                    // Falls back to an empty key while the configuration has not loaded, so the
                    // analytics tag is still sent and navigation still happens.
                    String elecKey = "";
                    if (this.viewModel.getElectionConfiguration().getValue() != null) {
                        elecKey = this.viewModel.getElectionConfiguration().getValue().getKey();
                    }
                    AnalyticsHelper.tagClickOnElectionSettings(ElectionOrigin.SETTINGS_MENU,"", elecKey);
                    this.listener.userHasClickedOnElectionNotificationSettings();
                }
                break;
            case R.id.display_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnDisplaySettings();
                }
                break;
            // Unlike the other entries, this one does not depend on a listener, because it shows
            // the dialog itself through the child fragment manager.
            case R.id.qualification_mode_textview:
                QualificationModeHelper helper = QualificationModeHelper.INSTANCE;

                @StringRes int titleRes = R.string.qualification_mode_activation_title;
                String message = v.getContext().getString(R.string.qualification_mode_activation_message);
                // The mode is a nullable Boolean, so null is checked before unboxing; only true
                // switches to the deactivation wording, while null or false keep the activation
                // wording.
                if (helper.getQualificationMode() != null && helper.getQualificationMode()) {
                    titleRes = R.string.qualification_mode_deactivation_title;
                    message = v.getContext().getString(R.string.qualification_mode_deactivation_message);
                }

                helper.showQualificationModeDialog(this.getChildFragmentManager(), titleRes, message);
                break;
            case R.id.in_app_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnInAppPurchaseSettings();
                }
                break;
            case R.id.history_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnHistorySettings();
                }
                break;
            case R.id.favorite_edition_textview:
                if (this.listener != null) {
                    this.listener.userHasClickedOnFavoriteEditionSettings();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        // The toolbar's back button is forwarded to the host; the toolbar's other two callbacks
        // below are left empty.
        if (this.listener != null) {
            this.listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnToolbar() {

    }

    @Override
    public void userHasClickedOnRightButton() {

    }
}
