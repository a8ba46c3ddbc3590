package com.e_i.presse.view.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.Profile;
import com.e_i.presse.businessmodel.Town;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.TextInputSpinnerLayout;
import com.ei.EIApplication;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Base class for a fragment which checks/edits the users' profile.
 *
 * @param <T> The class of the fragment's listener.
 */
public abstract class UserProfileFragment<T extends FragmentBaseListener> extends FragmentBase<T> implements TextInputSpinnerLayout.OnItemChosenListener, View.OnClickListener, CustomToolbar.Listener, TextWatcher, DatePickerFragment.DatePickerFragmentListener {
    /**
     * Date format used to display and parse the birthday.
     */
    protected static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy", EIApplication.getLocale());

    /**
     * The position of France in the countries list.
     */
    protected static final int FRANCE_ID = 77;

    /**
     * The main layout of our page. We scroll his content in case we click on the toolbar.
     */
    protected ScrollView scrollView;

    /**
     * View displaying the user's email.
     */
    protected TextInputEditText emailEditText;

    /**
     * View displaying the user's country. Clicking on this spinner will open a modal view.
     */
    protected TextInputSpinnerLayout countrySpinner;

    /**
     * View displaying the fields we should fill for a french user.
     */
    protected View frenchTownGroup;

    /**
     * View displaying the french zip code. Typing a complete (five characters) code loads the
     * matching french towns.
     */
    protected TextInputEditText frenchPostalCodeEditText;

    /**
     * View displaying the town for french users. Clicking on this spinner will open a modal
     * view.
     */
    protected TextInputSpinnerLayout frenchTownSpinner;

    /**
     * The view proposing an other country user to fill his only town name.
     */
    protected View otherCountryTownGroup;

    /**
     * The only town name field for other country users.
     */
    protected TextInputEditText otherCountryTownEditText;

    /**
     * The user's login name.
     */
    protected TextInputEditText usernameEditText;

    /**
     * The user's civility. Clicking on this spinner will open a modal view.
     */
    protected TextInputSpinnerLayout civilitySpinner;

    /**
     * The user's last name edit text view.
     */
    protected TextInputEditText lastNameEditText;

    /**
     * The user's first name edit text view.
     */
    protected TextInputEditText firstNameEditText;

    /**
     * The user's address edit text view.
     */
    protected TextInputEditText addressEditText;

    /**
     * The user's phone number edit text view.
     */
    protected TextInputEditText phoneNumberEditText;

    /**
     * The user's birthday edit text view. Clicking on this date will open a date picker.
     */
    protected TextInputEditText birthdayEditText;

    /**
     * View displaying the user's subscription.
     */
    protected TextView userProfileSubscription;

    /**
     * The user's password edit text view.
     */
    protected TextView userPassword;

    /**
     * The view containing the user's "CGU" acceptance. The user is allowed to virtually accept or
     * refuse all the "CGU".
     */
    protected CheckBox conditionsValidationCheckbox;

    /**
     * The user can virtually accept or refuse to receive the newsletters.
     */
    protected CheckBox emailingAuthorizationCheckbox;

    /**
     * The user can virtually accept or refuse to receive the newsletters from the partners.
     */
    protected CheckBox partnersEmailingAuthorizationCheckbox;

    /**
     * View displaying the user's name.
     */
    protected TextView userProfileName;

    /**
     * When the user validates this button, we try to submit the form.
     */
    private View submissionButton;

    /**
     * View displaying a loading state. Disappears when all the data have downloaded and displayed.
     */
    protected View loadingView;

    /**
     * View displayed when there's no data to show.
     */
    protected View noDataView;

    /**
     * The page's toolbar.
     */
    protected CustomToolbar toolbar;

    /**
     * The childs should return a boolean which let us know if the form is complete and valid.
     *
     * @return true if the form is complete and valide, false otherwise.
     */
    public boolean isFormValid() {
        // Subclasses override this to block submission; by default every form is accepted.
        return true;
    }

    /**
     * Loads the french towns once a complete postal code has been typed.
     *
     * @param s The new postal code.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit of the postal code. Towns load only when the length is
        // exactly 5, so pasting six characters triggers nothing.
        if (s.length() == 5) {
            if (viewModel != null) {
                viewModel.updateFrenchTowns(s.toString());
            }
            if (frenchPostalCodeEditText != null) {
                // Focus is cleared and the keyboard hidden so the user can go on to pick a town
                // from the spinner.
                frenchPostalCodeEditText.clearFocus();
            }
            ViewUtils.INSTANCE.hideKeyboard(getContext(), frenchPostalCodeEditText);
        }
    }

    /**
     * Called when the form has been successfully submitted.
     */
    public abstract void formSubmissionSucceeded();

    /**
     * The shared viewmodel.
     */
    protected UserProfileFragmentViewModel viewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory needs the application; the ViewModel is scoped to this fragment and is kept
        // across configuration changes.
        final UserProfileFragmentViewModel.Factory factory = new UserProfileFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(UserProfileFragmentViewModel.class);
        // Observers are bound to the view lifecycle, not the fragment's, so they stop when
        // onDestroyView nulls the views they touch.
        if (getViewLifecycleOwner() != null) {

            viewModel.getFrenchTowns().observe(getViewLifecycleOwner(), new Observer<List<Town>>() {
                @Override
                public void onChanged(@Nullable List<Town> towns) {
                    // A new town list replaces the old one and selects its first entry. A null
                    // list, or a view already torn down, shows a generic data error toast instead.
                    if (frenchTownSpinner != null && towns != null) {
                        frenchTownSpinner.setItemsArray(towns, 0);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.inapp_message_playstore_data_issue), Toast.LENGTH_LONG).show();
                    }
                }
            });

            viewModel.getFormSubmission().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<String>>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase<String>> event) {
                    if (event != null) {
                        // Only content not yet handled is acted on, and only final states.
                        // Intermediate states leave the loading view from handleSubmissionClick
                        // visible.
                        ResourceBase<String> request = event.getContentIfNotHandled();
                        if (request != null && request.isFinal()) {
                            // Both overlays are hidden before any outcome, so an error dialog
                            // never appears over the loading view.
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            if (request.isSuccess()) {
                                formSubmissionSucceeded();
                            } else if (request.isNoData()) {
                                // Show error message
                                showDialog(getString(R.string.common_error_data));
                            } else if (request.isNetworkError()) {
                                // Show error message
                                showDialog(getString(R.string.commun_error_connexion));
                            } else if (request.isError()) {
                                // Show error message
                                showDialog(((ResourceError) request).message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * User has clicked on "submit" or the birthday field.
     *
     * @param v the source item of the interaction.
     */
    @Override
    public void onClick(View v) {
        if (v == submissionButton) {
            handleSubmissionClick();
        } else if (v.getId() == birthdayEditText.getId()) {
            try {
                // The picker starts on the birthday already typed, or on today if the field is
                // empty. If the text does not parse, no picker is opened.
                DatePickerFragment.newInstance(!StringUtils.isEmpty(birthdayEditText.getText().toString()) ? BIRTHDAY_FORMAT.parse(birthdayEditText.getText().toString()) : new Date(), this).show(getChildFragmentManager(), "DatePicker");
            } catch (ParseException ignored) {
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setListener(this);

            // Subclasses can point every field to other layout IDs by overriding the getters
            // below. Each lookup here expects the ID to exist in the inflated view.
            frenchTownGroup = view.findViewById(getFrenchTownGroupId());
            otherCountryTownGroup = view.findViewById(getOtherCountryTownGroup());
            scrollView = view.findViewById(R.id.scrollview);

            emailEditText = view.findViewById(getEmailEditTextId());

            countrySpinner = view.findViewById(getCountriesTextInputSpinnerLayoutId());
            countrySpinner.setLabelText(R.string.account_label_country);
            // The country list opens on France, so the French town fields are the default.
            // Civility opens on its first entry.
            countrySpinner.setItemsArray(R.array.countries, FRANCE_ID);
            countrySpinner.setListener(this);

            loadingView = view.findViewById(R.id.loading_view);
            noDataView = view.findViewById(R.id.no_data_view);

            frenchPostalCodeEditText = view.findViewById(getFrenchPostalCodeEditTextId());
            // This fragment is the postal code watcher. It must be removed in onDestroyView, or
            // the field would keep calling into a fragment whose views are null.
            frenchPostalCodeEditText.addTextChangedListener(this);

            frenchTownSpinner = view.findViewById(getFrenchTextInputSpinnerLayoutId());
            frenchTownSpinner.setLabelText(R.string.account_label_city);

            otherCountryTownEditText = view.findViewById(getOtherCountryTownEditTextId());

            usernameEditText = view.findViewById(getUsernameEditTextId());

            civilitySpinner = view.findViewById(getCivilityTextInputSpinnerLayoutId());
            civilitySpinner.setLabelText(R.string.account_label_title);
            civilitySpinner.setItemsArray(R.array.civilities, 0);

            lastNameEditText = view.findViewById(getLastNameEditTextId());

            firstNameEditText = view.findViewById(getFirstNameEditTextId());

            addressEditText = view.findViewById(getAddressEditTextId());

            phoneNumberEditText = view.findViewById(getPhoneNumberEditTextId());

            birthdayEditText = view.findViewById(getBirthdayEditTextId());
            birthdayEditText.setOnClickListener(this);

            userPassword = view.findViewById(getUserPassword());

            conditionsValidationCheckbox = view.findViewById(getConditionsValidationCheckboxId());

            emailingAuthorizationCheckbox = view.findViewById(getEmailingAuthorizationCheckboxId());

            partnersEmailingAuthorizationCheckbox = view.findViewById(getPartnersEmailingAuthorizationCheckboxId());

            submissionButton = view.findViewById(getSubmissionButtonId());
            submissionButton.setOnClickListener(this);

            userProfileName = view.findViewById(R.id.textview_profil_name);

            // BIRTHDAY_FORMAT is static, so this sets UTC for every fragment using it. Formatting
            // and parsing both run in UTC, so a date the picker writes reads back as the same day
            // instead of moving with the device time zone.
            BIRTHDAY_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // The profile screen is tagged even when no view was inflated.
        AnalyticsHelper.tagProfileScreen();
        return view;
    }

    @Override
    public void onDestroyView() {

        // Unbind listeners
        submissionButton.setOnClickListener(null);
        // Listeners are detached before the references are nulled, because the views are still
        // needed to remove them.
        birthdayEditText.setOnClickListener(null);
        frenchPostalCodeEditText.removeTextChangedListener(this);

        // Unbind views
        toolbar = null;
        frenchTownGroup = null;
        otherCountryTownGroup = null;
        emailEditText = null;
        countrySpinner = null;
        frenchPostalCodeEditText = null;
        frenchTownSpinner = null;
        otherCountryTownEditText = null;
        usernameEditText = null;
        civilitySpinner = null;
        lastNameEditText = null;
        firstNameEditText = null;
        addressEditText = null;
        phoneNumberEditText = null;
        birthdayEditText = null;
        conditionsValidationCheckbox = null;
        emailingAuthorizationCheckbox = null;
        partnersEmailingAuthorizationCheckbox = null;
        userProfileName = null;
        userProfileSubscription = null;
        userPassword = null;
        submissionButton = null;
        loadingView = null;
        noDataView = null;
        scrollView = null;
        // super is called last so the base class tears down after the listeners are gone.
        super.onDestroyView();
    }

    @Override
    public void onItemChosen(View view, Object chosenItem, int id) {
        // Only the country spinner changes the layout: France shows the postal code and town
        // picker, any other country shows the free text town field. The two groups are never
        // visible together.
        if (view == countrySpinner) {
            if (id == FRANCE_ID) {
                if (frenchTownGroup != null) {
                    frenchTownGroup.setVisibility(View.VISIBLE);
                }
                if (otherCountryTownGroup != null) {
                    otherCountryTownGroup.setVisibility(View.GONE);
                }
            } else {
                if (frenchTownGroup != null) {
                    frenchTownGroup.setVisibility(View.GONE);
                }
                if (otherCountryTownGroup != null) {
                    otherCountryTownGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters inserted, so 0 means a pure deletion. Going from a
        // five-digit code to four (for example 75001 to 7500) empties the town list, so a stale
        // town cannot be submitted. Typing up to four characters leaves the list untouched.
        if (frenchTownSpinner != null && s.length() == 4 && count <= 0) {
            frenchTownSpinner.setItemsArray(new ArrayList<>(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void userHasClickedOnRightButton() {
        // No need here
    }

    @Override
    public void userHasDismissedDialog(DialogFragmentBase msgDialog) {
        // Do nothing
    }

    /**
     * Show a basic error dialog containing the details.
     *
     * @param details The error details to display.
     */
    public void showDialog(String details) {
        MessageDialog.newInstance(R.string.common_label_error, details,
                R.string.common_action_ok, null).show(getChildFragmentManager(), "errors");
    }

    /**
     * Delivers the clicked event to the listener.
     */
    @Override
    public void userHasClickedOnBackButton() {
        // The listener is cast to the base listener type, because only the back button callback is
        // needed here.
        if (listener != null) {
            ((FragmentBaseListener) listener).userHasClickedOnBackButton();
        }
    }

    /**
     * The user has clicked on toolbar. We scroll to the top of the page.
     */
    @Override
    public void userHasClickedOnToolbar() {
        if (scrollView != null) {
            // fling(0) stops any fling still running so it does not fight the smooth scroll back
            // to the top.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * The user has choosen a date for its birthday.
     *
     * @param date Its birthday.
     */
    @Override
    public void userHasSetDate(Date date) {
        if (birthdayEditText != null) {
            // The date is written in the same format it is parsed with on submission.
            birthdayEditText.setText(BIRTHDAY_FORMAT.format(date));
        }
    }

    /**
     * Should returns the email edit text view's ID.
     *
     * @return The email edit text view's ID.
     */
    public int getEmailEditTextId() {
        return R.id.email_edittext;
    }

    public int getCivilityTextInputSpinnerLayoutId() {
        return R.id.civility_inputlayout;
    }

    public int getFrenchPostalCodeEditTextId() {
        return R.id.france_zip_code_edittext;
    }

    public int getFrenchTextInputSpinnerLayoutId() {
        return R.id.france_town_inputlayout;
    }

    public int getCountriesTextInputSpinnerLayoutId() {
        return R.id.country_inputlayout;
    }

    public String getPassword() {
        return "";
    }

    public int getUsernameEditTextId() {
        return R.id.user_name_edittext;
    }

    public int getLastNameEditTextId() {
        return R.id.family_name_edittext;
    }

    public int getFirstNameEditTextId() {
        return R.id.first_name_edittext;
    }

    public int getAddressEditTextId() {
        return R.id.address_edittext;
    }

    public int getPhoneNumberEditTextId() {
        return R.id.phone_number_edittext;
    }

    public int getBirthdayEditTextId() {
        return R.id.birthday_edittext;
    }

    public int getUserPassword() {
        return R.id.password_edittext;
    }

    public int getConditionsValidationCheckboxId() {
        return R.id.cgu_checkbox;
    }

    public int getEmailingAuthorizationCheckboxId() {
        return R.id.newsletters_checkbox;
    }

    public int getSubmissionButtonId() {
        return R.id.submit_button;
    }

    public int getPartnersEmailingAuthorizationCheckboxId() {
        return R.id.partner_newsletters_checkbox;
    }

    public int getFrenchTownGroupId() {
        return R.id.france_town_group;
    }

    public int getOtherCountryTownGroup() {
        return R.id.other_country_town_group;
    }

    public int getOtherCountryTownEditTextId() {
        return R.id.other_country_town_edittext;
    }

    /**
     * User has clicked on "submit".
     */
    private void handleSubmissionClick() {
        // Nothing is read or sent unless the subclass validation passes.
        if (isFormValid()) {
            // Get data from inputs
            String townDescription = "";
            String townPostCode = "";
            String townId = "";
            // The French postal code and town are read only when the country spinner is at
            // position FRANCE_ID. Otherwise they stay empty, and only the free town name is sent.
            if (countrySpinner.getSelectionItemPosition() == FRANCE_ID) {
                townPostCode = frenchPostalCodeEditText.getText().toString();
                // With no town chosen, the town name and key are sent empty.
                Town selectedItem = (Town) frenchTownSpinner.getSelectedItem();
                if (selectedItem != null) {
                    townDescription = selectedItem.getName();
                    townId = selectedItem.getKey();
                }
            } else {
                townDescription = otherCountryTownEditText.getText().toString();
            }

            Date birthday = null;
            String birthdayStr = birthdayEditText.getText().toString();
            if (!StringUtils.isEmpty(birthdayStr)) {
                try {
                    // An empty birthday is sent as null. Text that does not parse is sent as the
                    // current date.
                    birthday = BIRTHDAY_FORMAT.parse(birthdayStr);
                } catch (Exception ignored) {
                    birthday = new Date();
                }
            }

            User newData = new User(
                    usernameEditText.getText().toString(),
                    new Profile(emailEditText.getText().toString(), countrySpinner.getSelectionItemPosition() + 1, townPostCode, townDescription, townId, Profile.Title.Companion.getTitle(civilitySpinner.getSelectionItemPosition() + 1), lastNameEditText.getText()
                            .toString(),
                            firstNameEditText.getText().toString(),
                            addressEditText.getText().toString(),
                            phoneNumberEditText.getText().toString(),
                            birthday, emailingAuthorizationCheckbox.isChecked(), partnersEmailingAuthorizationCheckbox.isChecked(),
                            false)
            );

            // The loading view stays until the form submission observer gets a final result.
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            // A layout with no CGU checkbox counts as accepted; otherwise the box must be checked.
            viewModel.submitUserData(newData, getPassword(), conditionsValidationCheckbox == null || conditionsValidationCheckbox.isChecked());
        }
    }
}
