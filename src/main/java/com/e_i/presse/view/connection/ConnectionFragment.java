/*
 * Drives a screen with two alternative panels, one to sign in with email and password (plus Google
 * and Facebook buttons when allowed) and one to create an account, and turns each user action into
 * a ConnectionFragmentViewModel call. Results come back through LiveData observers registered in
 * onActivityCreated; these hide the loading view and then report success to the host Listener, ask
 * for the Cgu, offer in-app purchase restoration or show an error dialog. The view model is
 * created in onActivityCreated, after onCreateView has bound the views, and click handlers such as
 * onClick use it without a null check, so it must exist before the user can interact. A
 * device-limit error opens a dialog whose acceptance asks the view model to disconnect other
 * devices, and the device-limit live data then triggers a new attempt with a reset flag. onDestroy
 * unhooks the listeners and drops the view references.
 */
package com.e_i.presse.view.connection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ConnectionType;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Registers itself as click, toolbar, Cgu and message-dialog listener, so the callbacks below are
 * invoked by the widgets and child dialogs it creates. The host is reached through the inherited
 * listener field, cast to Listener.
 */
public class ConnectionFragment extends FragmentBase<ConnectionFragment.Listener> implements View.OnClickListener,
        CguFragment.CguFragmentListener, MessageDialog.Listener, CustomToolbar.Listener {

    /**
     * Contract the host implements. userHasSuccessfullyAuthenticated ends every successful path.
     * userWantsToReadCgu receives TRUE when the server reported the Cgu as not yet validated and
     * FALSE when the user only tapped the Cgu text. It also receives this fragment, so the reader
     * can answer through userHasValidatedCgu.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasSuccessfullyAuthenticated();

        void userWantsToReadCgu(Boolean validationMode, FragmentBase fragment);
    }

    /**
     * Request code used to start the Google sign-in intent; onActivityResult compares against it
     * to route only that result to the view model.
     */
    private static final int RC_SIGN_IN = 2;
    /**
     * Read once, in onActivityCreated, when the view model factory is built, so it must be set
     * before the fragment reaches that point; later changes do not reach the view model.
     */
    public boolean fromInAppAccountCreationScreen = false;
    /**
     * Set to true only by the device-limit retry for Facebook. It is passed with the next Facebook
     * token and cleared straight after, so later ordinary Facebook logins do not reset devices.
     */
    private boolean shouldResetDevices = false;

    //Vues
    private CustomToolbar toolbar;
    private View connectionView;
    private CardView connectionCardView;
    private TextInputLayout connectionEmailInputLayout;
    private TextInputEditText connectionEmailEditText;
    private TextInputLayout connectionPasswordInputLayout;
    private TextInputEditText connectionPasswordEditText;
    private CardView connectButton;
    private CustomTextView lostPassword;
    private Group connectionGroup;
    private LoginButton facebookLoginButton;
    private SignInButton signInButton;
    private View separatorView;
    private View accountCreationView;
    private CardView accountCreationCardView;
    private TextInputLayout nameInputLayout;
    private TextInputEditText nameEditText;
    private TextInputLayout firstNameInputLayout;
    private TextInputEditText firstNameEditText;
    private TextInputLayout accountCreationEmailInputLayout;
    private TextInputEditText accountCreationEmailEditText;
    private TextInputLayout accountCreationPasswordInputLayout;
    private TextInputEditText accountCreationPasswordEditText;
    private CheckBox emailingAuthorizationCheckbox;
    private CheckBox partnersEmailingAuthorizationCheckbox;
    private CheckBox cguCheckBox;
    private CustomTextView cguTextView;
    private CardView createAccountButton;
    private Group accountCreationGroup;
    /**
     * Kept so that the next creation validation can cancel a toast still on screen before showing
     * a new one, instead of stacking them.
     */
    private Toast errorToast;
    private RadioGroup connectionRadioGroup;
    private RadioButton connectionRadioButton;
    private RadioGroup createAccountRadioGroup;
    private RadioButton createAccountRadioButton;
    private RadioButton womenRadioButton;
    private RadioButton menRadioButton;
    private ScrollView scrollView;

    /**
     * Created in onActivityCreated and owned by this fragment through ViewModelProvider, so it
     * outlives view recreation and keeps the chosen panel and pending results.
     */
    private ConnectionFragmentViewModel viewModel;

    // Vue de chargement
    private View loadingView;

    /**
     * The %s is filled with the app_name string in showDeviceLimitDialog.
     */
    private final String DEVICE_LIMIT_MESSAGE = "Vous pouvez lire %s sur un nombre limité d’appareils. En continuant sur cet appareil, vos autres appareils seront déconnectés.";

    //Saisie
    private boolean validateCreationInputs() {
        // Collects the title and Cgu errors, which have no input layout of their own, so that both
        // can appear in one toast.
        StringBuilder errorMessage = new StringBuilder();
        // Only the first failing field, in the order name, first name, email, password, Cgu, takes
        // focus. For example, with the name filled, the first name empty and the email invalid,
        // focus goes to the first name and the email only shows its error.
        boolean shouldInputsReceiveFocus = true;
        // Every field is checked even after a failure, so the user sees all errors at once rather
        // than one per attempt.
        if (!menRadioButton.isChecked() && !womenRadioButton.isChecked()) {
            if (errorToast != null) {
                errorToast.cancel();
            }

            errorMessage.append(getString(R.string.account_error_no_title));
        }

        boolean isNameValid = true;
        // Empty text is turned into null, and the next check fails for both the empty and the null
        // case, so either way the field counts as missing.
        String inputText = StringUtils.isEmpty(nameEditText.getText().toString()) ? null : nameEditText.getText().toString();
        if (StringUtils.isEmpty(inputText)) {
            nameInputLayout.setError(getString(R.string.account_error_no_name));
            if (shouldInputsReceiveFocus) {
                nameInputLayout.requestFocus();
                shouldInputsReceiveFocus = false;
            }
            isNameValid = false;
        }
        // Disabling the error when the field is valid removes a message left by an earlier failed
        // attempt.
        nameInputLayout.setErrorEnabled(!isNameValid);

        boolean isFirstNameValid = true;
        inputText = StringUtils.isEmpty(firstNameEditText.getText().toString()) ? null : firstNameEditText.getText().toString();
        if (StringUtils.isEmpty(inputText)) {
            firstNameInputLayout.setError(getString(R.string.account_error_no_firstname));
            if (shouldInputsReceiveFocus) {
                firstNameInputLayout.requestFocus();
                shouldInputsReceiveFocus = false;
            }
            isFirstNameValid = false;
        }
        firstNameInputLayout.setErrorEnabled(!isFirstNameValid);

        boolean isEmailValid = true;
        inputText = StringUtils.isEmpty(accountCreationEmailEditText.getText().toString()) ? null : accountCreationEmailEditText.getText().toString();
        if (!StringUtils.isEmpty(inputText)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(inputText).matches()) {
                isEmailValid = false;
                if (shouldInputsReceiveFocus) {
                    accountCreationEmailInputLayout.requestFocus();
                    shouldInputsReceiveFocus = false;
                }
                accountCreationEmailInputLayout.setError(getResources().getString(R.string.account_error_invalid_email));
            }
        } else {
            isEmailValid = false;
            if (shouldInputsReceiveFocus) {
                accountCreationEmailInputLayout.requestFocus();
                shouldInputsReceiveFocus = false;
            }
            accountCreationEmailInputLayout.setError(getResources().getString(R.string.account_error_no_email));
        }
        accountCreationEmailInputLayout.setErrorEnabled(!isEmailValid);

        boolean isPasswordValid = true;
        // The password is only required to be non-empty; no length or content rule is applied
        // here.
        if (StringUtils.isEmpty(accountCreationPasswordEditText.getText().toString())) {
            isPasswordValid = false;
            accountCreationPasswordInputLayout.setError(getResources().getString(R.string.account_error_no_password));
            if (shouldInputsReceiveFocus) {
                accountCreationPasswordInputLayout.requestFocus();
                shouldInputsReceiveFocus = false;
            }
        }

        accountCreationPasswordInputLayout.setErrorEnabled(!isPasswordValid);

        if (!cguCheckBox.isChecked()) {
            // The Cgu box takes focus only when no text field before it has already failed.
            if(shouldInputsReceiveFocus) cguCheckBox.requestFocus();

            if (errorToast != null) {
                errorToast.cancel();
            }
            // A newline is added only when the title message is already present. For example, with
            // no title and no Cgu, the toast shows two lines.
            if (!StringUtils.isEmpty(errorMessage.toString())) {
                errorMessage.append("\n");
            }

            errorMessage.append(getString(R.string.account_error_no_cgau));
        }

        // The toast appears only for title or Cgu errors; text-field errors are shown on their
        // layouts alone.
        if (!StringUtils.isEmpty(errorMessage.toString())) {
            errorToast = Toast.makeText(getContext(), errorMessage.toString(), Toast.LENGTH_SHORT);
            errorToast.show();
        }

        // The title and Cgu conditions are read again from the widgets rather than tracked in
        // flags, so the result matches exactly what the toast reported.
        return isNameValid && isFirstNameValid && (menRadioButton.isChecked() || womenRadioButton.isChecked())
                && cguCheckBox.isChecked() && isEmailValid && isPasswordValid;
    }

    /**
     * Applies the same email and password rules as account creation, but requests no focus and
     * shows no toast; errors appear only on the two input layouts.
     */
    private boolean validateConnectionInputs() {
        boolean isEmailValid = true;

        String inputText = connectionEmailEditText.getText().toString();
        if (!StringUtils.isEmpty(inputText)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(inputText).matches()) {

                isEmailValid = false;
                connectionEmailInputLayout.setError(getResources().getString(R.string.account_error_invalid_email));
            }
        } else {
            isEmailValid = false;
            connectionEmailInputLayout.setError(getResources().getString(R.string.account_error_no_email));
        }
        connectionEmailInputLayout.setErrorEnabled(!isEmailValid);

        boolean isPasswordValid = true;
        if (StringUtils.isEmpty(connectionPasswordEditText.getText().toString())) {
            isPasswordValid = false;
            connectionPasswordInputLayout.setError(getResources().getString(R.string.account_error_no_password));
        }
        connectionPasswordInputLayout.setErrorEnabled(!isPasswordValid);

        return isEmailValid && isPasswordValid;
    }

    //Méthodes
    private void showDesiredOption(boolean displayedOptionIsAccountCreation) {
        // Both groups are cleared and then the two buttons are set explicitly, so exactly the
        // requested option ends checked. Visibility is then derived from the checked states read
        // back.
        connectionRadioGroup.clearCheck();
        createAccountRadioGroup.clearCheck();
        connectionRadioButton.setChecked(!displayedOptionIsAccountCreation);
        createAccountRadioButton.setChecked(displayedOptionIsAccountCreation);
        boolean shouldDisplayConnection = connectionRadioButton.isChecked();
        boolean shouldDisplayAccountCreation = createAccountRadioButton.isChecked();
        connectionGroup.setVisibility(shouldDisplayConnection ? View.VISIBLE : View.GONE);
        // The Google and Facebook buttons appear only with the connection panel, when the app flag
        // allows external sign-in and the session authorisation is non-null and allows that
        // provider. The separator is shown only if at least one of them is visible.
        if (shouldDisplayConnection && ApplicationData.shouldExternalSignInBeDisplayed()) {
            signInButton.setVisibility(SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleSignInAuthorised()
                    ? View.VISIBLE : View.GONE);
            facebookLoginButton.setVisibility(SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isFacebookAuthorised()
                    ? View.VISIBLE : View.GONE);
            separatorView.setVisibility(signInButton.getVisibility() == View.VISIBLE || facebookLoginButton.getVisibility() == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
        } else {
            signInButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
        // With displayedOptionIsAccountCreation true, the connection card takes the discreet
        // colour and the creation card takes background_alt; with false, the colours are swapped.
        connectionCardView.setBackgroundColor(getResources().getColor(shouldDisplayConnection ? R.color.background_alt : R.color.discreet));
        accountCreationGroup.setVisibility(shouldDisplayAccountCreation ? View.VISIBLE : View.GONE);
        accountCreationCardView.setBackgroundColor(getResources().getColor(shouldDisplayAccountCreation ? R.color.background_alt : R.color.discreet));
    }

    @Override
    public int getFragmentLayout() {
        // Layout whose view ids are looked up in onCreateView.
        return R.layout.fragment_connection_layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and wired only when the base class returned a view; with null, nothing
        // is bound and null is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setListener(this);
            toolbar.setLabelText(getString(R.string.account_label_title));

            connectionCardView = view.findViewById(R.id.connection_cardview);

            connectionView = view.findViewById(R.id.connection_view);
            connectionView.setOnClickListener(this);
            connectionRadioGroup = view.findViewById(R.id.connection_radiogroup);
            connectionRadioButton = view.findViewById(R.id.connection_radiobutton);
            connectionRadioButton.setOnClickListener(this);
            connectionEmailInputLayout = view.findViewById(R.id.email_inputlayout);
            connectionEmailEditText = view.findViewById(R.id.email_edittext);
            connectionPasswordInputLayout = view.findViewById(R.id.password_inputlayout);
            connectionPasswordEditText = view.findViewById(R.id.password_edittext);
            connectButton = view.findViewById(R.id.connection_button);
            connectButton.setOnClickListener(this);
            lostPassword = view.findViewById(R.id.forgotten_password_button);
            lostPassword.setOnClickListener(this);
            connectionGroup = view.findViewById(R.id.connection_group);
            facebookLoginButton = view.findViewById(R.id.facebook_login_button);
            // The Facebook button gets its texts and asks for the email permission.
            // setFragment(this) makes the login activity result come back through this fragment's
            // onActivityResult.
            facebookLoginButton.setLoginText(getString(R.string.account_facebook_button_title));
            facebookLoginButton.setLogoutText(getString(R.string.ident_action_deconnection));
            facebookLoginButton.setPermissions("email");
            facebookLoginButton.setFragment(this);
            // This click listener only shows the loading view and tags the attempt; the login
            // itself runs through the button and the callback registered in
            // connectUserWithFacebook.
            facebookLoginButton.setOnClickListener(this);
            signInButton = view.findViewById(R.id.sign_in_button);
            signInButton.setSize(SignInButton.SIZE_WIDE);
            signInButton.setOnClickListener(this);
            separatorView = view.findViewById(R.id.separator_view);
            accountCreationCardView = view.findViewById(R.id.account_creation_cardview);
            // The creation card starts discreet; showDesiredOption recolours both cards once the
            // view model says which panel to show.
            accountCreationCardView.setBackgroundColor(getResources().getColor(R.color.discreet));
            accountCreationView = view.findViewById(R.id.account_creation_view);
            accountCreationView.setOnClickListener(this);
            createAccountRadioGroup = view.findViewById(R.id.account_creation_radiogroup);
            createAccountRadioButton = view.findViewById(R.id.account_creation_radiobutton);
            createAccountRadioButton.setOnClickListener(this);
            womenRadioButton = view.findViewById(R.id.women_radiobutton);
            menRadioButton = view.findViewById(R.id.men_radiobutton);
            nameInputLayout = view.findViewById(R.id.family_name_inputlayout);
            nameEditText = view.findViewById(R.id.family_name_edittext);
            firstNameInputLayout = view.findViewById(R.id.first_name_inputlayout);
            firstNameEditText = view.findViewById(R.id.first_name_edittext);
            accountCreationEmailInputLayout = view.findViewById(R.id.account_creation_email_inputlayout);
            accountCreationEmailEditText = view.findViewById(R.id.account_creation_email_edittext);
            accountCreationPasswordInputLayout = view.findViewById(R.id.account_creation_password_inputlayout);
            accountCreationPasswordEditText = view.findViewById(R.id.account_creation_password_edittext);
            emailingAuthorizationCheckbox = view.findViewById(R.id.information_checkbox);
            partnersEmailingAuthorizationCheckbox = view.findViewById(R.id.special_offer_checkbox);
            cguCheckBox = view.findViewById(R.id.cgu_checkbox);
            cguTextView = view.findViewById(R.id.cgu_textview);
            // Underlines the Cgu text to mark it as tappable; a tap opens the Cgu in read-only
            // mode through onClick.
            TextExtensionsKt._underlineText(cguTextView);
            cguTextView.setOnClickListener(this);
            createAccountButton = view.findViewById(R.id.create_account_button);
            createAccountButton.setOnClickListener(this);
            accountCreationGroup = view.findViewById(R.id.account_creation_group);

            // LinkMovementMethod is required for the ClickableSpan added below to receive taps
            // inside these text views.
            if (ApplicationData.shouldDisplayGroupOptinNewslettersText()) {
                CustomTextView informationTextView = view.findViewById(R.id.information_textview);
                CustomTextView specialOfferTextView = view.findViewById(R.id.special_offer_textview);
                //On rend le texte cliquable
                informationTextView.setMovementMethod(LinkMovementMethod.getInstance());
                specialOfferTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // Each text view gets its group label, followed by the ebra label as an underlined
                // clickable part that uses the shared span below.
                String newslettersLabel = view.getContext().getString(R.string.account_label_newsletters_group);
                String partnersLabel = view.getContext().getString(R.string.account_label_partners_group);
                String ebraLabel = getString(R.string.account_label_ebra_group);
                // One span instance serves both texts. A tap opens the info dialog, and
                // updateDrawState forces the text colour instead of the default link colour.
                ClickableSpan ebraLinkAction = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        showEBRAInfoDialog();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(view.getResources().getColor(R.color.text));
                    }
                };
                //On défini ce qui se passe lorsqu'on clique sur le lien
                TextExtensionsKt._setUnderlinedClickableTextAfterText(informationTextView, newslettersLabel, ebraLabel, ebraLinkAction);
                TextExtensionsKt._setUnderlinedClickableTextAfterText(specialOfferTextView, partnersLabel, ebraLabel, ebraLinkAction);
            }

            loadingView = view.findViewById(R.id.loading_view);

            // Récupération de la ScrollView
            scrollView = view.findViewById(R.id.scrollview);
            // Hides the keyboard as soon as the user drags the form. Returning false leaves the
            // event unconsumed, so the ScrollView still scrolls.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.INSTANCE.hideKeyboard(v.getContext(), scrollView);
                    }
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Each click listener is removed behind a null check, because the views may never have
        // been bound if onCreateView returned no view.
        if (connectButton != null) {
            connectButton.setOnClickListener(null);
        }
        if (lostPassword != null) {
            lostPassword.setOnClickListener(null);
        }
        if (connectionRadioButton != null) {
            connectionRadioButton.setOnClickListener(null);
        }
        if (connectionView != null) {
            connectionView.setOnClickListener(null);
        }
        if (createAccountRadioButton != null) {
            createAccountRadioButton.setOnClickListener(null);
        }
        if (accountCreationView != null) {
            accountCreationView.setOnClickListener(null);
        }
        if (createAccountButton != null) {
            createAccountButton.setOnClickListener(null);
        }
        if (cguTextView != null) {
            cguTextView.setOnClickListener(null);
        }

        if (facebookLoginButton != null) {
            facebookLoginButton.setOnClickListener(null);
        }
        if (signInButton != null) {
            signInButton.setOnClickListener(null);
        }
        if (toolbar != null) {
            toolbar.setListener(null);
        }
        // References are dropped before super.onDestroy, so the fragment no longer holds the
        // widget tree.
        connectionView = null;
        connectionCardView = null;
        connectionEmailInputLayout = null;
        connectionEmailEditText = null;
        connectionPasswordInputLayout = null;
        connectionPasswordEditText = null;
        lostPassword = null;
        connectButton = null;
        connectionGroup = null;
        facebookLoginButton = null;
        signInButton = null;
        separatorView = null;
        accountCreationView = null;
        accountCreationCardView = null;
        nameInputLayout = null;
        nameEditText = null;
        firstNameInputLayout = null;
        firstNameEditText = null;
        accountCreationEmailInputLayout = null;
        accountCreationEmailEditText = null;
        accountCreationPasswordInputLayout = null;
        accountCreationPasswordEditText = null;
        emailingAuthorizationCheckbox = null;
        partnersEmailingAuthorizationCheckbox = null;
        cguCheckBox = null;
        cguTextView = null;
        createAccountButton = null;
        accountCreationGroup = null;
        errorToast = null;
        connectionRadioGroup = null;
        connectionRadioButton = null;
        createAccountRadioGroup = null;
        createAccountRadioButton = null;
        womenRadioButton = null;
        menRadioButton = null;
        toolbar = null;
        loadingView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a Google sign-in result with data reaches connectUserWithGoogle; a null intent is
        // ignored.
        if (requestCode == RC_SIGN_IN && data != null) {
            viewModel.connectUserWithGoogle(data);
        }
        // Every result, Google or not, is also passed to the Facebook callback manager; this is
        // how the Facebook button's login completes and reaches the callback registered in
        // connectUserWithFacebook.
        viewModel.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Méthodes des listeners
    @Override
    public void userHasClickedOnToolbar() {

    }

    /**
     * Neither toolbar tap nor the right button triggers anything on this screen.
     */
    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasValidatedCgu() {
        // Called after the user accepts the Cgu. It retries the email login with the Cgu flag set,
        // reading and validating the current fields again.
        launchUserConnection(true);
    }

    @Override
    public void userHasDismissedDialog(DialogFragmentBase dialog) {
        // The in-app association dialog is the only dialog in this class created with this
        // fragment as its listener, so dismissing it ends the screen as authenticated without
        // restoring purchases.
        if (dialog instanceof MessageDialog) {
            if (listener != null) {
                ((Listener) listener).userHasSuccessfullyAuthenticated();
            }
        }
    }

    @Override
    public void userHasValidatedMessageDialog() {
        // Acceptance of the in-app association dialog starts restoration; the outcome is handled
        // by the in-app restoration observer.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (viewModel != null) {
            viewModel.restoreInAppPurchase(isUserAuthenticated());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The in-app flag is captured here, so it must be set before this call.
        ConnectionFragmentViewModel.Factory connectionFragmentViewModelFactory = new ConnectionFragmentViewModel.Factory(BaseApplication.getApplication(), fromInAppAccountCreationScreen);
        viewModel = new ViewModelProvider(this, connectionFragmentViewModelFactory).get(ConnectionFragmentViewModel.class);

        // The panel comes from the view model, so after the view is recreated the previously
        // chosen panel is shown again.
        showDesiredOption(viewModel.shouldDisplayAccountCreation());

        if (getViewLifecycleOwner() != null) {
            // Observers use the view lifecycle owner, so they stop with the view and are
            // registered again with a new one.
            viewModel.getUserEmail().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String email) {
                    // The stored email pre-fills the field only when it is non-empty and the view
                    // model reports a real account.
                    if (!StringUtils.isEmpty(email) && connectionEmailEditText != null && viewModel.isRealAccount()) {
                        connectionEmailEditText.setText(email);
                    }
                }
            });

            viewModel.getUserPassword().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String password) {
                    if (connectionPasswordEditText != null && viewModel.isRealAccount()) {
                        // A null password becomes an empty string, so the field is cleared rather
                        // than left with old text.
                        connectionPasswordEditText.setText(password != null ? password : "");
                    }
                }
            });

            viewModel.getUserConnection().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<ConnectionDto>>>() {
                @Override
                public void onChanged(@Nullable final Event<ResourceBase<ConnectionDto>> resourceBaseEvent) {
                    if (resourceBaseEvent != null) {
                        // The content is peeked first, so the loading view is hidden on any final
                        // state. It is then taken through getContentIfNotHandled, and when that
                        // returns null the result is not acted on.
                        ResourceBase<ConnectionDto> resourceBase = resourceBaseEvent.peekContent();
                        if (resourceBase != null && resourceBase.isFinal()) {
                            loadingView.setVisibility(View.GONE);
                            resourceBase = resourceBaseEvent.getContentIfNotHandled();
                            if (resourceBase != null) {
                                if (resourceBase.isSuccess()) {
                                    ConnectionDto connectionDto = resourceBase.getData();
                                    if (connectionDto != null) {
                                        // An anonymous connection skips every further check and
                                        // reports success immediately.
                                        if (connectionDto.isAnonymous()) {
                                            if (listener != null) {
                                                ((Listener) listener).userHasSuccessfullyAuthenticated();
                                            }
                                        } else if (!connectionDto.getHasValidatedCgu()) {
                                            // The server reported the Cgu as not validated, so the
                                            // Cgu opens in validation mode; acceptance returns
                                            // through userHasValidatedCgu, which connects again
                                            // with the flag set.
                                            showCgu(Boolean.TRUE);
                                        } else {
                                            // The user is stored and the login tagged before
                                            // purchase restoration is decided.
                                            viewModel.setCurrentUser(connectionDto.getUser());

                                            //Tag AppsFlyer
                                            AppsFlyerAnalyticsHelper.logAccountLogin(getContext());
                                            if (connectionDto.getShouldRestoreInAppPurchase()) {
                                                // Coming from the in-app screen, restoration starts
                                                // immediately; otherwise the user is first asked
                                                // through the association dialog.
                                                if (viewModel.isFromInAppScreen()) {
                                                    if (loadingView != null) {
                                                        loadingView.setVisibility(View.VISIBLE);
                                                    }
                                                    AnalyticsHelper.userHasSuccessfullyAuthenticated();
                                                    if (viewModel != null) {
                                                        viewModel.restoreInAppPurchase(isUserAuthenticated());
                                                    }
                                                } else {
                                                    showInAppPurchaseAssociationDialog();
                                                }
                                            } else {
                                                if (listener != null) {
                                                    ((Listener) listener).userHasSuccessfullyAuthenticated();
                                                }
                                            }
                                        }
                                    } else {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                } else if (resourceBase instanceof ResourceError) {
                                    ResourceError resourceError = (ResourceError) resourceBase;
                                    // Only return codes 521 and 524 clear the password field; the
                                    // email is kept in every case.
                                    if (resourceError.returnCode == 521 || resourceError.returnCode == 524) {
                                        if (connectionPasswordEditText.getText() != null) {
                                            connectionPasswordEditText.getText().clear();
                                        }
                                    }
                                    // Runs on every error, whatever connection type was used.
                                    viewModel.logOutOfFacebookIfConnected();
                                    String errorMessage = resourceError.message;
                                    switch (resourceError.returnCode) {
                                        // Code 526 opens the device-limit dialog instead of an
                                        // error message; any other code shows the server message,
                                        // or the generic connection error when that message is
                                        // empty.
                                        case 526:
                                            //Traiter ici ce qu'il faut afficher en cas de problème de nombre de connexions - Dialog particulière
                                            AnalyticsHelper.tagDisplayOfDeviceLimitDialog(viewModel.getConnectionType());
                                            showDeviceLimitDialog();
                                            break;
                                        default:
                                            //On affiche une popup classique si le code ne correspond pas au nombre de devices
                                            showMessageDialog(StringUtils.isEmpty(errorMessage)
                                                    ? getString(R.string.common_error_connection) : errorMessage);
                                            break;
                                    }
                                } else {
                                    // A failure that is not a ResourceError carries no message, so
                                    // the generic connection error is shown.
                                    showMessageDialog(getString(R.string.common_error_connection));
                                }
                            }
                        }
                    }
                }
            });

            viewModel.getInAppPurchaseRestoration().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<PurchaseOrderDto>>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase<PurchaseOrderDto>> event) {
                    if (event != null) {
                        ResourceBase<PurchaseOrderDto> resource = event.peekContent();
                        // Waits for any non-loading state rather than isFinal, then hides the
                        // loading view. Success ends the screen; failure shows a snackbar and
                        // keeps the user on this screen.
                        if (resource != null && !resource.isLoading()) {
                            loadingView.setVisibility(View.GONE);
                            resource = event.getContentIfNotHandled();
                            if (resource != null) {
                                if (resource.isSuccess()) {
                                    if (listener != null) {
                                        ((Listener) listener).userHasSuccessfullyAuthenticated();
                                    }
                                } else {
                                    showSnackbar(getView(), getString(R.string.common_error_unknow), Snackbar.LENGTH_LONG);
                                }
                            }
                        }
                    }
                }
            });

            // This live data holds a plain resource rather than an Event, so every final value it
            // delivers shows a snackbar, with no handled check.
            viewModel.getResetEmailLiveData().observe(getViewLifecycleOwner(), new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> stringResource) {
                    if (stringResource != null && stringResource.isFinal()) {
                        if (stringResource.isSuccess()) {
                            showSnackbar(getView(), getString(R.string.account_message_resetpwdsuccess), Snackbar.LENGTH_SHORT);
                        } else {
                            showSnackbar(getView(), getString(R.string.common_error_unknow), Snackbar.LENGTH_LONG);
                        }
                    }
                }
            });

            // The Facebook callback is registered up front, under the same conditions that make
            // the Facebook button visible, so a tap on the button has a callback to report to.
            if (facebookLoginButton != null && ApplicationData.shouldExternalSignInBeDisplayed()
                    && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isFacebookAuthorised()) {
                connectUserWithFacebook();
            }
            // A connection type published here triggers a new attempt with device reset, using the
            // same method as the attempt that hit the limit.
            viewModel.getDeviceLimitLiveData().observe(getViewLifecycleOwner(), new Observer<ConnectionType>() {
                @Override
                public void onChanged(ConnectionType connectionType) {
                    if (connectionType != null) {
                        switch (connectionType) {
                            case FACEBOOK:
                                // The flag is set before the callback is registered and the button
                                // clicked. onSuccess then passes it with the token, and the click
                                // also runs the Facebook case of onClick.
                                shouldResetDevices = true;
                                connectUserWithFacebook();
                                facebookLoginButton.performClick();
                                break;
                            case GOOGLE:
                                // The reset flag is stored in the view model before the sign-in
                                // intent is launched, so it is there when the result comes back.
                                viewModel.setResetDevicesForGoogleConnection(true);
                                launchGoogleConnection();
                                break;
                            default:
                                if(viewModel != null) {
                                    // Email login retry with the email and password kept by the
                                    // view model, passing true for the Cgu flag and true for
                                    // device reset.
                                    viewModel.connectUser(viewModel.getEmail(), viewModel.getPassword(), true, true);
                                }
                                break;
                        }
                    }
                }
            });
            viewModel.getFormSubmission().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<CreateAccountDto>>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase<CreateAccountDto>> accountCreationEvent) {
                    // The loading view is hidden once the content is final; the result is then
                    // acted on only if getContentIfNotHandled still returns it.
                    if (accountCreationEvent != null && accountCreationEvent.peekContent().isFinal()) {
                        loadingView.setVisibility(View.GONE);

                        ResourceBase<CreateAccountDto> resource = accountCreationEvent.getContentIfNotHandled();
                        if (resource != null) {
                            // A success without data falls into the error branch below.
                            if (resource.isSuccess() && resource.getData() != null) {
                                viewModel.setCurrentUser(resource.getData().getUser());

                                //Tag AppsFlyer
                                AppsFlyerAnalyticsHelper.logAccountLogin(getContext());
                                // Mirrors the login flow: in-app screens restore at once, other
                                // screens ask first, and without restoration the registration
                                // success dialog is shown.
                                if (resource.getData().getShouldRestoreInAppPurchase()) {
                                    if (viewModel.isFromInAppScreen()) {
                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.VISIBLE);
                                        }
                                        AnalyticsHelper.userHasSuccessfullyCreatedAnAccount();
                                        if (viewModel != null) {
                                            viewModel.restoreInAppPurchase(isUserAuthenticated());
                                        }
                                    } else {
                                        showInAppPurchaseAssociationDialog();
                                    }
                                } else{
                                    formSubmissionSucceeded();
                                }
                            } else {
                                // Errors are checked in order: no data, then network error, and
                                // otherwise the resource is cast to ResourceError and its message
                                // is shown.
                                if (resource.isNoData()) {
                                    showDialog(getString(R.string.common_error_data));
                                } else {
                                    if (resource.isNetworkError()) {
                                        showDialog(getString(R.string.commun_error_connexion));
                                    } else {
                                        showDialog(((ResourceError) resource).message);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        // Tags the screen each time the activity is created, whether or not a view was bound.
        AnalyticsHelper.tagConnectionScreen();
    }

    public void showDialog(String message) {
        // Passes a null listener, so nothing in this class reacts to this error dialog.
        MessageDialog.newInstance(R.string.common_label_error, message, R.string.common_action_ok, null).show(getChildFragmentManager(), "errors");
    }

    @Override
    public void userHasClickedOnBackButton() {
        // Back presses are forwarded to the host without any local handling.
        if (listener != null) {
            ((Listener) listener).userHasClickedOnBackButton();
        }
    }

    //Méthodes privées
    private void formSubmissionSucceeded(){
        //Tag AppsFlyer
        AppsFlyerAnalyticsHelper.logAccountCreation(getContext());
        // Success is reported only when the user confirms the dialog, and only while both the host
        // listener and the view model are still present.
        MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, getString(R.string.account_message_registrationsuccess),
                R.string.common_action_ok, new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {
                        if (listener != null && viewModel != null) {
                            if (viewModel.isFromInAppScreen()) {
                                //Analytics
                                AnalyticsHelper.userHasSuccessfullyCreatedAnAccount();
                            }
                            ((Listener) listener).userHasSuccessfullyAuthenticated();
                        }
                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {

                    }
                });
        messageDialog.show(getChildFragmentManager(), "validate_creation");
    }

    private void connectUserWithFacebook() {
        // Every call registers a new callback on the button with the view model's callback
        // manager, which onActivityResult feeds with login results.
        facebookLoginButton.registerCallback(viewModel.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A result without a non-empty token is ignored.
                if (loginResult != null && loginResult.getAccessToken() != null && !StringUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                    viewModel.connectUserWithFacebook(loginResult.getAccessToken().getToken(), shouldResetDevices);
                    // Cleared right after use, so only the login that follows a device-limit retry
                    // asks for a reset.
                    shouldResetDevices = false;
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only hides the loading view and leaves the user on the screen.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(FacebookException e) {
                // Errors are logged at warning level, then a generic error dialog with no-op
                // callbacks is shown.
                LogHelper.logCrash(e, "[Facebook] Erreur de connexion avec Facebook", LogHelper.LogLevel.WARNING);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_label_error, getString(R.string.common_error_unknow), R.string.common_action_ok,
                        new MessageDialog.Listener() {
                            @Override
                            public void userHasDismissedDialog(DialogFragmentBase dialog) {

                            }

                            @Override
                            public void userHasValidatedMessageDialog() {

                            }
                        });

                messageDialog.show(getChildFragmentManager(), "facebook_connect_error");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; the panel rows and their radio buttons share one case, so tapping
        // either switches the panel.
        switch (view.getId()) {
            case R.id.connection_radiobutton:
            case R.id.connection_view:
                // The group is cleared before the check. The view model and display are updated
                // only when the button then reports unchecked.
                connectionRadioGroup.clearCheck();
                if (!connectionRadioButton.isChecked()) {
                    viewModel.setShouldDisplayAccountCreation(false);
                    showDesiredOption(false);
                }
                break;
            case R.id.account_creation_radiobutton:
            case R.id.account_creation_view:
                createAccountRadioGroup.clearCheck();
                if (!createAccountRadioButton.isChecked()) {
                    viewModel.setShouldDisplayAccountCreation(true);
                    showDesiredOption(true);
                }
                break;
            case R.id.connection_button:
                // A direct tap on the connect button sends false for the Cgu flag; true is sent
                // only from userHasValidatedCgu.
                launchUserConnection(false);
                break;
            case R.id.forgotten_password_button:
                // The validated email is submitted through the view model, and the reset email
                // observer reports the outcome with a snackbar.
                LostPasswordDialog lostPasswordDialog = LostPasswordDialog.newInstance(new LostPasswordDialog.LostPasswordDialogListener() {
                    @Override
                    public void userHasValidateLostEmail(String email) {
                        if (viewModel != null) {
                            viewModel.submitUserResetEmail(email);
                        }
                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {
                    }
                });

                lostPasswordDialog.show(getChildFragmentManager(), "change_password_with_email");
                viewModel.tagPasswordForgotten();
                break;
            case R.id.create_account_button:
                handleSubmissionClick();
                break;
            case R.id.facebook_login_button:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                viewModel.tagFacebookConnection();
                break;
            case R.id.sign_in_button:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                viewModel.tagGoogleConnection();
                // A direct tap always clears the reset flag, so only the device-limit path
                // launches Google sign-in with a reset.
                viewModel.setResetDevicesForGoogleConnection(false);
                launchGoogleConnection();
                break;
            case R.id.cgu_textview:
                // FALSE opens the Cgu for reading only, as opposed to the validation mode used
                // after login.
                showCgu(Boolean.FALSE);
                break;
            default:
                break;
        }
    }

    private void handleSubmissionClick() {
        // Nothing is sent unless every field passes validation.
        if (validateCreationInputs()) {
            loadingView.setVisibility(View.VISIBLE);
            // The title is sent as a number: 1 when the men button is checked, otherwise 2.
            // Validation guarantees that one of the two buttons is checked.
            viewModel.submitUserData(menRadioButton.isChecked() ? 1 : 2, nameEditText.getText().toString(), firstNameEditText.getText().toString(),
                    accountCreationEmailEditText.getText().toString(), accountCreationPasswordEditText.getText().toString(), cguCheckBox.isChecked(),
                    emailingAuthorizationCheckbox.isChecked(), partnersEmailingAuthorizationCheckbox.isChecked(), isUserAuthenticated());
        }
    }

    private void launchGoogleConnection() {
        // When the view model returns no intent, nothing is launched.
        Intent signInIntent = viewModel.getsignInIntent();
        if (signInIntent != null) {
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void launchUserConnection(boolean userHasExplicitlyValidatedCgu) {
        // Validation errors are shown on the layouts, and no request is made until both fields
        // pass.
        if (validateConnectionInputs()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The keyboard is hidden for both fields, whichever of them had focus.
            ViewUtils.INSTANCE.hideKeyboard(getContext(), connectionPasswordEditText);
            ViewUtils.INSTANCE.hideKeyboard(getContext(), connectionEmailEditText);
            // The request is sent only while the view model and both fields are still present; the
            // last argument asks for no device reset.
            if (viewModel != null && connectionEmailEditText != null && connectionPasswordEditText != null) {
                viewModel.connectUser(connectionEmailEditText.getText().toString(), connectionPasswordEditText.getText().toString(), userHasExplicitlyValidatedCgu, false);
            }
        }
    }

    private void showCgu(Boolean validateCgu) {

        // Without a host listener, the Cgu request is dropped.
        if (listener != null) {
            ((Listener) listener).userWantsToReadCgu(validateCgu, this);
        }
    }

    private void showMessageDialog(String message) {
        // Both callbacks do nothing, so closing this dialog leaves the user on the screen.
        MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, message, R.string.common_action_ok,
                new MessageDialog.Listener() {
                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {

                    }

                    @Override
                    public void userHasValidatedMessageDialog() {

                    }

                });
        messageDialog.show(getChildFragmentManager(), "connection_error");
    }

    private void showInAppPurchaseAssociationDialog() {
        // Uses this fragment as listener. Accepting starts restoration through
        // userHasValidatedMessageDialog, and a dismissal reaches userHasDismissedDialog, which
        // ends the screen as authenticated.
        MessageDialog messageDialog = MessageDialog.newInstance(R.string.common_msg_info, getString(R.string.inapp_message_shouldrestore),
                R.string.common_action_ok, R.string.common_action_cancel, this);
        messageDialog.show(getChildFragmentManager(), "restore_inapp_purchase");
    }

    private void showSnackbar(View view, String message, int duration) {
        // The snackbar is attached to the given view, which the observers pass from getView().
        Snackbar.make(view, message, duration).show();
    }

    private void showEBRAInfoDialog() {
        // Passes 0 as the title resource; the dialog only explains the group, and both of its
        // callbacks do nothing.
        MessageDialog messageDialog = MessageDialog.newInstance(0, getString(R.string.account_label_group_description),
                R.string.common_action_ok, new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {

                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {

                    }
                });
        messageDialog.show(getChildFragmentManager(), "info_EBRA");

    }

    private void showDeviceLimitDialog() {
        // The message is the device-limit text with the app name inserted. Accepting tags the
        // reset and asks the view model to disconnect other devices for the connection type that
        // hit the limit; cancelling does nothing.
        MessageDialog messageDialog = MessageDialog.newInstance(R.string.device_limit_label_title, String.format(DEVICE_LIMIT_MESSAGE, getString(R.string.app_name)),
                R.string.device_limit_button_accept, R.string.common_action_cancel, new MessageDialog.Listener() {
                    @Override
                    public void userHasValidatedMessageDialog() {
                        if(viewModel != null) {
                            ConnectionType connectionType = viewModel.getConnectionType();
                            //Suppression des autres appareils
                            //Vérification du type de connexion
                            AnalyticsHelper.tagUserHasResetDevices(connectionType);
                            // The retry that follows is driven by the device-limit live data
                            // observed in onActivityCreated, not by this callback.
                            viewModel.disconnectUserFromOtherDevice(connectionType);
                        }
                    }

                    @Override
                    public void userHasDismissedDialog(DialogFragmentBase dialog) {

                    }
                });

        messageDialog.show(getChildFragmentManager(), "device_limit");

    }
}
