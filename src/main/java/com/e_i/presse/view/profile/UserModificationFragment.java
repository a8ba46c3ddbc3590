/*
 * Drives an account screen where a signed-in user edits their profile, logs out, changes their
 * password, unsubscribes or starts a subscription. The form widgets, view model, toolbar and
 * loading and no-data views are used here but not declared here, so they come from
 * UserProfileFragment. onCreateView wires this screen's buttons and starts in the loading state.
 * onActivityCreated then observes four view-model streams and calls viewModel.updateForm(). The
 * observers switch between the loading, no-data and no-network layouts and fill the form. Results
 * that leave the screen go to the parent through the Listener callbacks, and onDestroyView drops
 * the button references and their click listeners.
 */
package com.e_i.presse.view.profile;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.Town;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.webservice.user.customerArea.UserDataDto;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Edit user profile screen : personal information and account parameters.
 */
public class UserModificationFragment extends UserProfileFragment<UserModificationFragment.Listener> implements View.OnClickListener {
    /**
     * Listener interface to communicate between this fragment and its parent object.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        /**
         * User has validated the modification success message.
         */
        void userHasValidateModification();

        /**
         * User has clicked on the 'unsubscribe' button.
         */
        void userHasClickedOnUnsubscribe();

        /**
         * The logout request has completed.
         */
        void userHasDisconnected();

        /**
         * User has clicked on Subscribe button
         */
        void userHasClickedOnSubscribeButton();
    }

    /**
     * This screen's button to terminate the current user session.
     */
    private CustomTextView logoutButton;

    /**
     * This screen's 'unsubscribe' button.
     */
    private CustomTextView unsubscribeButton;

    /**
     * This screen's 'change password' button.
     */
    private CustomTextView changePasswordButton;

    /**
     * This screen's 'subscribe' button, shown only when the purchase feature is activated.
     */
    private CustomTextView buttonSubscription;

    /**
     * Layout displayed whenever there is no access to the network
     */
    protected View noNetworkView;

    /**
     * Shows an info dialog with the group description text and a single OK action. Both of its
     * callbacks are empty, so nothing in this fragment reacts when the user validates or dismisses
     * it.
     */
    private void showEBRAInfoDialog(){
        MessageDialog dialog = MessageDialog.newInstance(
                0,
            getString(R.string.account_label_group_description),
            R.string.common_action_ok,
            new MessageDialog.Listener() {
                @Override
                public void userHasValidatedMessageDialog() {

                }

                @Override
                public void userHasDismissedDialog(DialogFragmentBase pDialogFragmentBase) {

                }
            });
        // Showing the dialog through the child fragment manager ties it to this fragment;
        // "info_EBRA" is the tag it is registered under.
        dialog.show(getChildFragmentManager(), "info_EBRA");
    }

    /**
     * Called after the inherited form has been submitted successfully. The parent is notified only
     * when the user validates the message; dismissing it triggers nothing.
     */
    @Override
    public void formSubmissionSucceeded() {
        // Form submission has been successfully completed. A dialog is displayed to the user; validating it notifies the listener.
        MessageDialog dialog = MessageDialog.newInstance(
                R.string.common_msg_info,
                getString(R.string.account_message_updatesuccess),
                R.string.common_action_ok,
                new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {
                        // The listener may be detached by the time the user taps OK, so it is
                        // checked before use.
                        if (listener != null) {
                            listener.userHasValidateModification();
                        }
                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase pDialogFragmentBase) {

                    }
                }
        );
        dialog.show(getChildFragmentManager(), "validate_modification");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);

        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not add a second set of observers on top of the old
        // ones.
        if (getViewLifecycleOwner() != null) {
            // Subscribe to the current user data
            this.viewModel.getUser().observe(getViewLifecycleOwner(), new Observer<ResourceBase<UserDataDto>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<UserDataDto> pUserDataDtoResourceBase) {
                    // A null or non-final resource counts as still loading and goes to the last
                    // branch. A final resource picks exactly one layout: the form on success, the
                    // no-network view on a network error, and the no-data view in every other
                    // case.
                    if (pUserDataDtoResourceBase != null && pUserDataDtoResourceBase.isFinal()) {
                        if (pUserDataDtoResourceBase.isSuccess()) {
                            // The data has successfully been fetched.
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.GONE);

                            // All form inputs are initialized with current user data
                            User user = pUserDataDtoResourceBase.getData() != null ? pUserDataDtoResourceBase.getData().getUser() : null;
                            // On success with no user or no profile, the overlays are still
                            // hidden, but the form keeps whatever text it already held.
                            if (user != null && user.getProfile() != null) {
                                emailEditText.setText(user.getProfile().getEmail());
                                // Title ids start at 1 while spinner positions start at 0, so
                                // title id 1 selects position 0. getTitle() is dereferenced
                                // without a null check.
                                civilitySpinner.setSelection(user.getProfile().getTitle().getId() - 1);
                                // Country ids are also 1-based: country 5 selects position 4, and
                                // a country of 0 or less falls back to position 0 instead of
                                // passing a negative position.
                                countrySpinner.setSelection(user.getProfile().getCountry() > 0 ? user.getProfile().getCountry() - 1 : 0);
                                // This one country id switches the form to the postal-code and
                                // town-spinner group. Every other id uses the free-text town
                                // field.
                                if (user.getProfile().getCountry() == 78) {
                                    // This is a French user
                                    frenchTownGroup.setVisibility(View.VISIBLE);
                                    otherCountryTownGroup.setVisibility(View.GONE);
                                    // The text watcher is detached while the postal code is set so the change isn't handled as user input
                                    frenchPostalCodeEditText.removeTextChangedListener(UserModificationFragment.this);
                                    frenchPostalCodeEditText.setText(user.getProfile().getZipCode());
                                    frenchPostalCodeEditText.addTextChangedListener(UserModificationFragment.this);
                                    // The town spinner gets a single entry built from the stored
                                    // town name and key, selected at position 0. No town list is
                                    // looked up for the postal code here.
                                    Town town = new Town(user.getProfile().getTownName(), user.getProfile().getTownKey());
                                    frenchTownSpinner.setItemsArray(Collections.singletonList(town), 0);
                                } else {
                                    // This is another country user
                                    frenchTownGroup.setVisibility(View.GONE);
                                    otherCountryTownGroup.setVisibility(View.VISIBLE);
                                    // Clears the French postal code and town list so values from
                                    // an earlier emission do not linger behind the hidden group.
                                    // Unlike the branch above, the text watcher stays attached
                                    // while this runs.
                                    frenchPostalCodeEditText.setText("");
                                    frenchTownSpinner.setItemsArray(new ArrayList<Town>(), 0);
                                    otherCountryTownEditText.setText(user.getProfile().getTownName());
                                }
                                userProfileName.setText(user.getUsername());
                                usernameEditText.setText(user.getUsername());
                                lastNameEditText.setText(user.getProfile().getLastName());
                                firstNameEditText.setText(user.getProfile().getFirstName());
                                addressEditText.setText(user.getProfile().getAddress());
                                phoneNumberEditText.setText(user.getProfile().getPhoneNumber());
                                // Without a birthday the field is left as it was rather than
                                // cleared.
                                if (user.getProfile().getBirthday() != null) {
                                    birthdayEditText.setText(UserProfileFragment.BIRTHDAY_FORMAT.format(user.getProfile().getBirthday()));
                                }
                                emailingAuthorizationCheckbox.setChecked(user.getProfile().hasAuthorizedWebsiteEmailing);
                                partnersEmailingAuthorizationCheckbox.setChecked(user.getProfile().hasAuthorizedPartnersEmailing);
                                // For this kind of profile, the last name, first name and civility
                                // are locked. Nothing in this fragment enables them again, even if
                                // a later emission has a profile where isTiers() is false.
                                if (user.getProfile().isTiers()) {
                                    lastNameEditText.setEnabled(false);
                                    firstNameEditText.setEnabled(false);
                                    civilitySpinner.setEnabled(false);
                                }
                            }
                        } else if (pUserDataDtoResourceBase.isNetworkError()) {
                            // The data fetching has failed because of a network error. A 'no access to network' layout is displayed to the user.
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                        } else {
                            // The data fetching has failed for another reason. A 'no data' layout is displayed to the user.
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noNetworkView.setVisibility(View.GONE);
                        }
                    } else {
                        // The data fetching has started. A loading layout is displayed to the user and will remain visible until the fetching is complete.
                        loadingView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        noNetworkView.setVisibility(View.GONE);
                    }
                }
            });

            // Any final logout result, whether success or failure, hides the overlays and tells
            // the parent the user is disconnected. The no-network view is not touched here.
            this.viewModel.getLogout().observe(getViewLifecycleOwner(), new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> stringResourceBase) {
                    if (stringResourceBase != null && stringResourceBase.isFinal()) {
                        // The logout request has completed, the listener is notified
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.userHasDisconnected();
                        }
                    }
                }
            });

            this.viewModel.getPasswordChange().observe(getViewLifecycleOwner(), new Observer<ResourceBase<String>> () {
                @Override
                public void onChanged(@Nullable ResourceBase<String> pResourceBase) {
                    // Snackbar.make needs a view to attach to, so the message is skipped once the
                    // fragment's view is gone.
                    if (pResourceBase != null && pResourceBase.isFinal() && getView() != null) {
                        // The password change request has completed, a snackbar is displayed with the appropriate message
                        loadingView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        String defaultMessageOnSuccess = getString(R.string.account_message_updatesuccess);
                        // An error, network error or no-data result shows the connection message
                        // for a network error and the data-issue message for the other two.
                        // Anything else shows the success text. Example: a network error gives
                        // commun_error_connexion, and a plain error gives
                        // inapp_message_playstore_data_issue. If the success string is empty, the
                        // error branch is never taken and that empty string is shown.
                        String msg = (pResourceBase.isError() || pResourceBase.isNetworkError() || pResourceBase.isNoData())
                                && !StringUtils.isEmpty(defaultMessageOnSuccess)
                                ? (pResourceBase.isNetworkError()
                                        ? getString(R.string.commun_error_connexion)
                                        : getString(R.string.inapp_message_playstore_data_issue))
                                : defaultMessageOnSuccess;
                        Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // The password stream fills the userPassword view whenever it emits a non-null value.
            // A null emission leaves the current text in place.
            this.viewModel.getUserPassword().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String pUserPassword) {
                    if (pUserPassword != null) {
                        userPassword.setText(pUserPassword);
                    }
                }
            });
        }
        // Runs after the observers are registered, so the results it produces reach them. It also
        // runs when the view lifecycle owner check fails.
        viewModel.updateForm();
    }

    @Override
    public void onClick(final View pView) {
        // Manage clicks on this screen's buttons
        switch (pView.getId()) {
            // Unlike the subscribe case and the dialog callbacks, this call does not check
            // listener for null.
            case R.id.unsubscribe_button:
                // The 'unsubscribe' button has been clicked. The listener is notified.
                listener.userHasClickedOnUnsubscribe();
                break;

            // The loading layout shown here stays up until the logout observer receives a final
            // result and hides it.
            case R.id.logout_button:
                // The 'logout' button has been clicked. The current user is logged out.
                viewModel.logoutUser();
                loadingView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                break;

            // The dialog hands back the new password and its confirmation. The loading layout
            // stays visible until the password-change observer hides it and shows a snackbar.
            case R.id.change_password_button:
                // The 'change password' button has been clicked. A dialog is displayed to the user so as to perform password change.
                ChangePasswordDialog changePasswordDialog = ChangePasswordDialog.newInstance(
                        new ChangePasswordDialog.ChangePasswordDialogListener() {
                            @Override
                            public void userHasValidatedPasswordChange(String pPassword, String pConfirmedPassword) {
                                loadingView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                                noNetworkView.setVisibility(View.GONE);
                                // Whether the user is authenticated is passed along with both
                                // password entries so the view model can build the request.
                                viewModel.modifyUserPassword(pPassword, pConfirmedPassword, isUserAuthenticated());
                            }

                            @Override
                            public void userHasDismissedDialog(DialogFragmentBase pDialogFragmentBase) {

                            }
                        }
                );
                changePasswordDialog.show(getChildFragmentManager(), "change_password");
                break;

            case R.id.button_author_subscription:
                if (listener != null) {
                    listener.userHasClickedOnSubscribeButton();
                }
                break;

            // Any other clicked id, such as the inherited form controls, is handled by
            // UserProfileFragment.
            default:
                super.onClick(pView);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater pLayoutInflater, @Nullable ViewGroup pViewGroup, Bundle pSavedInstanceState){
        // The layout is inflated by the parent class
        View fragmentView = super.onCreateView(pLayoutInflater, pViewGroup, pSavedInstanceState);
        // When the superclass returns no view, the toolbar title, buttons and newsletter links are
        // not set up and null is returned.
        if (fragmentView != null) {
            // The title and buttons are set up
            toolbar.setLabelText(R.string.account_label_myaccount);
            noNetworkView = fragmentView.findViewById(R.id.no_network_view);
            logoutButton = fragmentView.findViewById(R.id.logout_button);
            logoutButton.setOnClickListener(this);
            unsubscribeButton = fragmentView.findViewById(R.id.unsubscribe_button);
            unsubscribeButton.setOnClickListener(this);
            changePasswordButton = fragmentView.findViewById(R.id.change_password_button);
            changePasswordButton.setOnClickListener(this);
            this.buttonSubscription = fragmentView.findViewById(R.id.button_author_subscription);
            this.buttonSubscription.setOnClickListener(this);
            // The subscribe button is only shown when the purchase feature is activated. Its click
            // listener is attached either way.
            this.buttonSubscription.setVisibility(ApplicationData.isPurchaseFeatureActivated() ? View.VISIBLE : View.GONE);
            // The screen opens in the loading state, which the user-data observer replaces once a
            // final result arrives.
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            // Only when this option is on do the two newsletter labels get a tappable group name
            // that opens the info dialog.
            if (ApplicationData.shouldDisplayGroupOptinNewslettersText()) {
                TextView
                        textViewNewsletters =
                        (CustomTextView) fragmentView.findViewById(R.id.newsletters_textview);
                TextView
                        textViewPartnerNewsletters =
                        (CustomTextView) fragmentView.findViewById(R.id.partner_newsletters_textview);
                // Without LinkMovementMethod, a TextView does not pass taps on to its
                // ClickableSpan, so the group label would not open the dialog.
                textViewNewsletters.setMovementMethod(LinkMovementMethod.getInstance());
                textViewPartnerNewsletters.setMovementMethod(LinkMovementMethod.getInstance());
                String newslettersLabel = fragmentView.getContext().getString(R.string.account_label_newsletters_group);
                String partnernewslettersLabel = fragmentView.getContext().getString(R.string.account_label_partners_group);
                String ebraLabel = getString(R.string.account_label_ebra_group);
                // One span object is shared by both text views. Tapping it in either text view
                // opens the same info dialog.
                ClickableSpan ebraSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View pView) {
                        showEBRAInfoDialog();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overriding updateDrawState without calling super skips the default link
                        // styling here. The span's text is drawn in the text_alt color.
                        ds.setColor(fragmentView.getResources().getColor(R.color.text_alt));
                    }
                };
                // The extension helper attaches the shared span to the group label next to each
                // newsletter label. The same group text is used for both the website and partner
                // newsletters.
                TextExtensionsKt._setUnderlinedClickableTextAfterText(textViewNewsletters, newslettersLabel, ebraLabel, ebraSpan);
                TextExtensionsKt._setUnderlinedClickableTextAfterText(textViewPartnerNewsletters, partnernewslettersLabel, ebraLabel, ebraSpan);
            }
        }
        return fragmentView;
    }

    /**
     * Click listeners and references are cleared before super.onDestroyView() so this fragment
     * holds no views once its view is gone. These fields are set again in the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        // All views are reset so no reference is kept once the fragment is destroyed
        logoutButton.setOnClickListener(null);
        unsubscribeButton.setOnClickListener(null);
        changePasswordButton.setOnClickListener(null);
        buttonSubscription.setOnClickListener(null);
        logoutButton = null;
        unsubscribeButton = null;
        changePasswordButton = null;
        buttonSubscription = null;
        noNetworkView = null;
        super.onDestroyView();
    }

    /**
     * Supplies the layout resource that the superclass inflates in onCreateView.
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_user_modification_layout;
    }
}
