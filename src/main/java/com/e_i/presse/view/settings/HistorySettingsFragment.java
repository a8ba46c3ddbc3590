/*
 * Shows and edits the navigation-history settings: a switch that turns history on or off and a
 * duration spinner, both seeded from the application-wide NavigationHistoryHelper when the view is
 * created. Toggling the switch greys out and disables the duration row, and picking a spinner
 * entry stores SHORT or LONG in a field. When the validate button is pressed, the switch state and
 * that field are sent to analytics wherever they differ from what the helper holds. They are then
 * written back through the helper, and the host listener is notified. Back presses are forwarded
 * to the listener, and view references are released in onDestroyView.
 */
package com.e_i.presse.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.history.HistorySettings;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;

public class HistorySettingsFragment extends FragmentBase<HistorySettingsFragment.Listener> implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, CustomToolbar.Listener, View.OnClickListener {

    private SwitchCompat historyActivationSwitch;

    private CustomTextView validateButton, durationTextView;

    private Spinner durationSpinner;

    /**
     * Set only by onItemSelected, so it stays null until the spinner has reported a selection;
     * onClick saves whatever it holds.
     */
    private HistorySettings.Duration duration;

    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        /**
         * Invoked by onClick right after the new settings have been written to the helper.
         */
        void  userHasClickedOnValidateHistorisationSettings();
    }

    private CustomToolbar toolbar;

    private NavigationHistoryHelper helper;

    public HistorySettingsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            // The same helper supplies the initial switch and spinner values here and receives the
            // new values in onClick.
            this.helper = BaseApplication.getApplication().getNavigationHistoryHelper();
            this.durationTextView = v.findViewById(R.id.duration_textview);
            this.durationSpinner = v.findViewById(R.id.duration_spinner);
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(v.getContext(), R.array.history_duration , R.layout.history_spinner_item_layout);
            spinnerAdapter.setDropDownViewResource(R.layout.history_spinner_dropdown_item_layout);
            this.durationSpinner.setAdapter(spinnerAdapter);
            // A stored duration maps to index 0 or 1, so the position is restored only when the
            // array has a second entry; with a single entry setSelection(1) would point past its
            // end.
            if (spinnerAdapter.getCount() > 1) {
                this.setSpinnerPosition(helper.getHistoryDuration());
            }
            this.durationSpinner.setOnItemSelectedListener(this);
            this.historyActivationSwitch = v.findViewById(R.id.activation_switch);
            // The listener is attached before setChecked, so when the stored activation differs
            // from the layout's initial state, the duration row is coloured and enabled to match.
            this.historyActivationSwitch.setOnCheckedChangeListener(this);
            this.historyActivationSwitch.setChecked(helper.getHistoryActivation());
            this.toolbar = v.findViewById(R.id.toolbar);
            this.toolbar.setLabelText(getString(R.string.settings_label_history));
            this.toolbar.setListener(this);
            this.validateButton = v.findViewById(R.id.validate_button);
            this.validateButton.setOnClickListener(this);
            AnalyticsHelper.tagHistorySettingsScreen();
        }

        return v;

    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and views dropped before super, so the destroyed view hierarchy
        // is not kept reachable from the fragment, which outlives its view.
        this.durationSpinner.setOnItemSelectedListener(null);
        this.historyActivationSwitch.setOnClickListener(null);
        this.validateButton.setOnClickListener(null);
        this.toolbar.setListener(null);
        this.toolbar = null;
        this.validateButton = null;
        this.historyActivationSwitch = null;
        this.durationSpinner = null;
        this.durationTextView = null;
        super.onDestroyView();
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_history_layout;
    }

    @Override
    public void userHasClickedOnBackButton() {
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

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any position other than 0 counts as LONG, e.g. index 1 gives LONG and index 0 gives
        // SHORT; this is the inverse of setSpinnerPosition.
        if (position != 0) {
            this.duration = HistorySettings.Duration.LONG;
        }
        else {
            this.duration = HistorySettings.Duration.SHORT;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Maps a stored duration to a spinner index: SHORT to 0, and LONG or any other value to 1.
     */
    private void setSpinnerPosition(final HistorySettings.Duration historyDuration) {
        switch (historyDuration) {
            case LONG:
                this.durationSpinner.setSelection(1);
                break;
            case SHORT:
                this.durationSpinner.setSelection(0);
                break;
            default:
                this.durationSpinner.setSelection(1);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning history off only greys the label and disables the spinner; the chosen duration
        // is kept and is still saved on validate.
        if (isChecked) {
            this.durationTextView.setTextColor(getResources().getColor(R.color.text));
            this.durationSpinner.setEnabled(true);
        }
        else {
            this.durationTextView.setTextColor(getResources().getColor(R.color.text_medium));
            this.durationSpinner.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is compared, saved or tagged while no listener is attached.
        if (this.listener != null) {

            // Built from the current UI state so it can be compared with the helper's stored
            // values before those are overwritten below.
            HistorySettings settings = new HistorySettings(this.historyActivationSwitch.isChecked(), this.duration);

            // Analytics fire only on a real change, e.g. stored false and switch now on sends an
            // activation tag of true.
            if (settings.isActivated() != helper.getHistoryActivation()) {
                AnalyticsHelper.tagHistoryActivationStatus(settings.isActivated());
            }

            // The duration is tagged only while history is on, so a new duration chosen with
            // history off is not reported.
            if (settings.isActivated() && settings.getDuration() != helper.getHistoryDuration()) {
                AnalyticsHelper.tagHistoryDuration(settings.getDuration());
            }

            // Must come after the comparisons above: once this call stores the new values, the
            // helper would return them and no change would be detected.
            this.helper.addSettings(historyActivationSwitch.isChecked(), this.duration);
            this.listener.userHasClickedOnValidateHistorisationSettings();
        }
    }

}
