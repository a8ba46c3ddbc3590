/*
 * Holds the connection screen's state and relays asynchronous results from the user repository,
 * the billing helper and the Google sign-in helper to the view. Each action obtains a LiveData
 * from a helper and adds it as a source of one of the exposed MediatorLiveData. Its observer
 * updates the stored email, password and anonymous flag as needed, then reposts the value, wrapped
 * in an Event except for password reset. A source is removed once its result is final, or for
 * purchase restoration once it stops loading. The last credentials, connection type and Google
 * reset-devices flag are kept in fields for the view to read back, and instances are built only
 * through the nested Factory.
 */
package com.e_i.presse.view.connection;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ConnectionType;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.extensions.LisaExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.googlesignin.GoogleSignInHelper;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.ei.utils.EiCookieManager;
import com.facebook.CallbackManager;

class ConnectionFragmentViewModel extends ViewModel {

    private final UserRepository userRepository;
    private final BillingHelper billingHelper;
    private GoogleSignInHelper googleSignInHelper;

    private final MediatorLiveData<Event<ResourceBase<ConnectionDto>>> userConnectionLiveData;
    private final MediatorLiveData<String> termsAndConditionsLiveData;
    private final MediatorLiveData<Event<ResourceBase<PurchaseOrderDto>>> inAppPurchaseRestorationLiveData;
    private final MediatorLiveData<Event<ResourceBase<CreateAccountDto>>> formSubmissionLiveData;
    private final LiveData<String> userEmailLiveData;
    private final LiveData<String> userPasswordLiveData;
    private final MediatorLiveData<ResourceBase<String>> resetEmailLiveData;
    /**
     * Set only by disconnectUserFromOtherDevice, carrying the connection type for which the device
     * limit applies.
     */
    private final MutableLiveData<ConnectionType> deviceLimitLiveData;

    /**
     * Updated only by connectUser. They stay empty until that method is called and are not touched
     * by the Facebook, Google or account-creation flows.
     */
    private String email = "";
    private String password = "";
    /**
     * Read at the moment connectUserWithGoogle starts, so setResetDevicesForGoogleConnection must
     * be called before the sign-in result is handled.
     */
    private boolean resetDevicesForGoogleConnection = false;

    private ConnectionType connectionType;
    private CallbackManager callbackManager;
    private boolean fromInAppScreen;
    private boolean shouldDisplayAccountCreation;

    private ConnectionFragmentViewModel(UserRepository userRepository, BillingHelper billingHelper, boolean fromInAppScreen, GoogleSignInHelper googleSignInHelper) {
        this.userRepository = userRepository;
        this.billingHelper = billingHelper;
        this.googleSignInHelper = googleSignInHelper;
        this.userConnectionLiveData = new MediatorLiveData<>();
        this.termsAndConditionsLiveData = new MediatorLiveData<>();
        this.inAppPurchaseRestorationLiveData = new MediatorLiveData<>();
        this.formSubmissionLiveData = new MediatorLiveData<>();
        this.userEmailLiveData = this.userRepository.getUserEmail();
        this.userPasswordLiveData = this.userRepository.getUserPassword();
        this.resetEmailLiveData = new MediatorLiveData<>();
        this.deviceLimitLiveData = new MutableLiveData<>();

        this.fromInAppScreen = fromInAppScreen;
        // Account creation is initially offered only when the screen is opened from the in-app
        // purchase screen; setShouldDisplayAccountCreation can override this later.
        this.shouldDisplayAccountCreation = fromInAppScreen;

        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Shared observer body for the three connection flows. It reads the source's current value
     * rather than the observer argument. A null source or null value posts nothing. Success with
     * data records the anonymous flag and flushes the cookie manager, while error, network error
     * or no data clears the stored password. Every non-null value, including loading ones, is then
     * posted.
     */
    private void handleConnectionCall(@Nullable final LiveData<ResourceBase<ConnectionDto>> userLiveData, ConnectionType connectionType) {
        if (userLiveData != null) {
            final ResourceBase<ConnectionDto> resourceBase = userLiveData.getValue();
            if (resourceBase != null) {
                // Non-final values keep the source attached, so later updates from the same
                // request still arrive here.
                if(resourceBase.isFinal())
                    userConnectionLiveData.removeSource(userLiveData);
                if (resourceBase.isSuccess() && resourceBase.getData() != null) {
                    userRepository.setIsUserAnonymous(resourceBase.getData().isAnonymous());
                    LisaExtensionsKt._flush(EiCookieManager.INSTANCE);
                } else if(resourceBase.isError() || resourceBase.isNetworkError() || resourceBase.isNoData()) {
                    userRepository.setUserPassword(null);
                }

                userConnectionLiveData.postValue(new Event<>(resourceBase));
            }
        }
    }

    /**
     * The email, password and DEFAULT type are stored before any result arrives, so the getters
     * reflect this attempt even while it is loading. The repository receives resetDevices before
     * hasValidatedCgu, the reverse of this method's parameter order.
     */
    public void connectUser(String email, @NonNull final String password, boolean hasValidatedCgu, boolean resetDevices) {
        final LiveData<ResourceBase<ConnectionDto>> userLiveData = userRepository.connectUser(email, password, resetDevices, hasValidatedCgu);
        AnalyticsHelper.tagRegularConnection();

        this.connectionType = ConnectionType.DEFAULT;
        this.email = email;
        this.password = password;

        userConnectionLiveData.addSource(userLiveData, new Observer<ResourceBase<ConnectionDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ConnectionDto> resourceBase) {
                handleConnectionCall(userLiveData,ConnectionType.DEFAULT);

                // Runs after handleConnectionCall and only for a non-anonymous success. The email
                // is always saved, but the password is kept only when the server reports the terms
                // as validated. For example, a success with getHasValidatedCgu false saves the
                // email and a null password.
                if(resourceBase != null && resourceBase.isSuccess() && resourceBase.getData() != null && !resourceBase.getData().isAnonymous()) {
                    userRepository.setUserEmail(email);
                    if(resourceBase.getData().getHasValidatedCgu()) {
                        userRepository.setUserPassword(password);
                    } else {
                        userRepository.setUserPassword(null);
                    }
                }
            }
        });
    }

    public void connectUserWithFacebook(@NonNull final String facebookToken, boolean resetDevices) {
        // Unlike connectUser, this flow stores no email or password here; only the connection type
        // is recorded.
        final LiveData<ResourceBase<ConnectionDto>> userLiveData = userRepository.connectUserWithFacebookAccount(facebookToken, resetDevices);
        this.connectionType = ConnectionType.FACEBOOK;
        userConnectionLiveData.addSource(userLiveData, new Observer<ResourceBase<ConnectionDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ConnectionDto> resourceBase) {
                handleConnectionCall(userLiveData,ConnectionType.FACEBOOK);
            }
        });
    }

    public void connectUserWithGoogle(@NonNull final Intent data) {
        // Uses whatever reset-devices flag was last set through
        // setResetDevicesForGoogleConnection.
        final LiveData<ResourceBase<ConnectionDto>> userLiveData = googleSignInHelper.connectUser(data, resetDevicesForGoogleConnection);
        this.connectionType = ConnectionType.GOOGLE;
        userConnectionLiveData.addSource(userLiveData, new Observer<ResourceBase<ConnectionDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ConnectionDto> resourceBase) {
                handleConnectionCall(userLiveData,ConnectionType.GOOGLE);
            }
        });
    }

    @Override
    public void onCleared() {
        // Dropping the reference makes getCallbackManager return null after the view model is
        // cleared.
        if(this.callbackManager != null)
            this.callbackManager = null;

        super.onCleared();
    }

    public void restoreInAppPurchase(boolean userIsAuthenticated) {
        final LiveData<ResourceBase<PurchaseOrderDto>> userLiveData = billingHelper.restorePurchase(userIsAuthenticated);
        // The source is detached as soon as a value is not loading, and every non-null value,
        // loading included, is posted as an Event.
        inAppPurchaseRestorationLiveData.addSource(userLiveData, new Observer<ResourceBase<PurchaseOrderDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PurchaseOrderDto> resourceBase) {
                if (resourceBase != null) {
                    if(!resourceBase.isLoading())
                        inAppPurchaseRestorationLiveData.removeSource(userLiveData);
                    inAppPurchaseRestorationLiveData.postValue(new Event<>(resourceBase));
                }
            }
        });
    }

    public void submitUserData(
            final int title,
            @NonNull final String lastName,
            @NonNull final String firstName,
            @NonNull final String email,
            @NonNull final String password,
            boolean hasValidatedCgu,
            boolean hasAuthorizedWebsiteEmailing,
            boolean hasAuthorizedPartnersEmailing,
            boolean userIsAuthenticated
    ) {
        final LiveData<ResourceBase<CreateAccountDto>> userLiveData =  userRepository.createUserAccount(
                title,
                lastName,
                firstName,
                email,
                password,
                hasValidatedCgu,
                hasAuthorizedWebsiteEmailing,
                hasAuthorizedPartnersEmailing
        );
        // Stored credentials change only on a final result. Success saves the email and password
        // and marks the user non-anonymous, and any other final outcome clears the password.
        // Non-final values are posted without touching storage.
        formSubmissionLiveData.addSource(userLiveData, new Observer<ResourceBase<CreateAccountDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<CreateAccountDto> resourceBase) {
                if (resourceBase != null) {
                    if(resourceBase.isFinal()) {
                        formSubmissionLiveData.removeSource(userLiveData);
                        if(resourceBase.isSuccess()) {
                            userRepository.setUserEmail(email);
                            userRepository.setUserPassword(password);
                            userRepository.setIsUserAnonymous(false);
                        } else {
                            userRepository.setUserPassword(null);
                        }
                    }
                    formSubmissionLiveData.postValue(new Event<>(resourceBase));
                }
            }
        });
    }

    public void submitUserResetEmail(String email) {
        // An empty email starts no request and posts nothing. Results here are posted raw rather
        // than wrapped in an Event.
        if (!StringUtils.isEmpty(email)) {
            final LiveData<ResourceBase<String>> liveData = userRepository.resetUserPassword(email);
            resetEmailLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<String> resourceBase) {
                    if (resourceBase != null) {
                        if(resourceBase.isFinal())
                            resetEmailLiveData.removeSource(liveData);
                        resetEmailLiveData.postValue(resourceBase);
                    }
                }
            });
        }
    }

    /**
     * Only notifies observers of deviceLimitLiveData; no repository call is made here.
     */
    public void disconnectUserFromOtherDevice(ConnectionType connectionType) {
        deviceLimitLiveData.postValue(connectionType);
    }

    ///////////////////////
    //       GETTER      //
    ///////////////////////

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public ConnectionType getConnectionType() { return connectionType; }

    public LiveData<ConnectionType> getDeviceLimitLiveData() { return deviceLimitLiveData; }

    public String getEmail() { return email; }

    public LiveData<Event<ResourceBase<CreateAccountDto>>> getFormSubmission() {
        return formSubmissionLiveData;
    }

    public LiveData<Event<ResourceBase<PurchaseOrderDto>>> getInAppPurchaseRestoration() {
        return inAppPurchaseRestorationLiveData;
    }

    public String getPassword() { return password; }

    public LiveData<ResourceBase<String>> getResetEmailLiveData() {
        return resetEmailLiveData;
    }

    public LiveData<String> getTermsAndConditions() {
        return termsAndConditionsLiveData;
    }

    public LiveData<Event<ResourceBase<ConnectionDto>>> getUserConnection() {
        return userConnectionLiveData;
    }

    public LiveData<String> getUserEmail() {
        return userEmailLiveData;
    }

    public LiveData<String> getUserPassword() {
        return userPasswordLiveData;
    }

    public Intent getsignInIntent() {
        // Returns null when the helper has no sign-in client, so callers must check before
        // launching the intent.
        return googleSignInHelper.getGoogleSignInClient() != null ? googleSignInHelper.getGoogleSignInClient().getSignInIntent() : null;
    }

    public boolean isFromInAppScreen() {
        return fromInAppScreen;
    }

    public boolean isRealAccount() {
        // Inverts the stored anonymous flag, which the connection and account-creation observers
        // update on success.
        return !userRepository.isUserAnonymous();
    }

    public void logOutOfFacebookIfConnected() {
        userRepository.disconnectUserFromFacebook();
    }

    public void setCurrentUser(@NonNull final User user) {
        userRepository.setCurrentUser(user);
    }

    public void setResetDevicesForGoogleConnection(boolean resetDevicesForGoogleConnection) {
        this.resetDevicesForGoogleConnection = resetDevicesForGoogleConnection;
    }

    public void setShouldDisplayAccountCreation(boolean shouldDisplayAccountCreation) {
        this.shouldDisplayAccountCreation = shouldDisplayAccountCreation;
    }

    public boolean shouldDisplayAccountCreation() {
        return shouldDisplayAccountCreation;
    }

    public void tagFacebookConnection() {
        AnalyticsHelper.tagFacebookConnection();
    }

    public void tagGoogleConnection() {
        AnalyticsHelper.tagGoogleConnection();
    }

    public void tagPasswordForgotten() { AnalyticsHelper.tagPasswordForgotten(); }

    /**
     * Dependencies are captured once from the application when the factory is built. create
     * ignores modelClass and always builds this view model, so the unchecked cast holds only when
     * this class is requested.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final UserRepository userRepository;
        private final BillingHelper billingHelper;
        private final boolean fromInAppScreen;
        private final GoogleSignInHelper googleSignInHelper;

        public Factory(@NonNull final BaseApplication application, boolean fromInAppScreen) {
            userRepository = application.getUserRepository();
            billingHelper = application.getBillingHelper();
            this.fromInAppScreen = fromInAppScreen;
            this.googleSignInHelper = application.getGoogleSignInHelper();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ConnectionFragmentViewModel(userRepository, billingHelper, fromInAppScreen, googleSignInHelper);
        }
    }
}
