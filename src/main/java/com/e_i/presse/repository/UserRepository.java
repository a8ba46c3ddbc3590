/*
 * Gives the rest of the app one place for user account work: server calls and the locally stored
 * user settings. The server calls cover sign-in by credentials, Facebook or Google, session
 * lookup, account creation, profile upload, logout, password change and reset, capabilities and
 * user data, and each goes through startWebService and comes back as LiveData of ResourceBase. The
 * preference stores keep email, password, capabilities, RGPD opt-out and the anonymous flag. The
 * signed-in user is held twice, in a LiveData for observers and in a plain field for direct reads,
 * and setCurrentUser keeps the two in step. Logout clears both once the server call finishes.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.UserCapabilities;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.webservice.ParserUtils;
import com.e_i.presse.core.webservice.WebServiceListenerBase2;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.storage.preferences.AnonymousAccountStorage;
import com.e_i.presse.storage.preferences.RGPDOptOutStorage;
import com.e_i.presse.storage.preferences.UserCapabilitiesStorage;
import com.e_i.presse.storage.preferences.UserEmailStorage;
import com.e_i.presse.storage.preferences.UserPasswordStorage;
import com.e_i.presse.utils.DeviceUtils;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountWebservice;
import com.e_i.presse.webservice.user.accountcreation.SendUserDataWebservice;
import com.e_i.presse.webservice.user.capabilities.UserCapabilitiesWebservice;
import com.e_i.presse.webservice.user.connection.ConnectWebservice;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.e_i.presse.webservice.user.connection.FacebookConnectWebService;
import com.e_i.presse.webservice.user.connection.GoogleConnectWebService;
import com.e_i.presse.webservice.user.connection.WhoAmIWebservice;
import com.e_i.presse.webservice.user.customerArea.GetUserDataWebservice;
import com.e_i.presse.webservice.user.customerArea.UserDataDto;
import com.e_i.presse.webservice.user.logout.LogoutWebServiceListener;
import com.e_i.presse.webservice.user.logout.LogoutWebservice;
import com.e_i.presse.webservice.user.password.ModifyPasswordWebservice;
import com.e_i.presse.webservice.user.password.ResetPasswordWebservice;
import com.ei.webservice.WebService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

public class UserRepository extends RepositoryBase {

    /**
     * Preference-backed stores, each offering an observable read (loadFromStorage), a blocking
     * read (loadFromStorageSynchronized) and saveToStorage; most getters and setters below
     * delegate straight to one of them.
     */
    private final AnonymousAccountStorage anonymousAccountStorage;

    private final RGPDOptOutStorage rgpdOptOutStorage;

    private final UserEmailStorage userEmailStorage;

    private final UserPasswordStorage userPasswordStorage;

    private final UserCapabilitiesStorage userCapabilitiesStorage;

    /**
     * Plain copy of the user last passed to setCurrentUser, so callers can read it without
     * observing currentUser.
     */
    private User currentUserValue;

    private final MutableLiveData<User> currentUser;

    /**
     * Holds the terms text from the latest getUserData result; only that callback writes it.
     */
    private final MutableLiveData<String> cgu;


    public UserRepository(AppExecutors appExecutors,
                          UserEmailStorage userEmailStorage,
                          UserPasswordStorage userPasswordStorage,
                          UserCapabilitiesStorage userCapabilitiesStorage,
                          RGPDOptOutStorage rgpdOptOutStorage,
                          AnonymousAccountStorage anonymousAccountStorage) {
        super(appExecutors);

        this.userEmailStorage = userEmailStorage;
        this.userPasswordStorage = userPasswordStorage;
        this.userCapabilitiesStorage = userCapabilitiesStorage;
        this.rgpdOptOutStorage = rgpdOptOutStorage;
        this.anonymousAccountStorage = anonymousAccountStorage;

        currentUser = new MutableLiveData<>();
        // postValue queues the null for the main thread rather than setting it at once, so the
        // LiveData starts out null.
        currentUser.postValue(null);

        cgu = new MutableLiveData<>();
    }

    /** Use to disconnect user from Facebook. */
    public void disconnectUserFromFacebook() {
        // Acts only when external sign-in is enabled and the session authorisation exists and
        // reports Facebook; otherwise the Facebook SDK is not touched.
        if (ApplicationData.shouldExternalSignInBeDisplayed() && SessionData.getUserAuthorisation() != null &&
                SessionData.getUserAuthorisation().isFacebookAuthorised()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // getCurrentAccessToken may return null when no Facebook session exists; an expired
            // token is treated as already logged out, so logOut runs only for a live token.
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    /** Logout the user */
    public LiveData<ResourceBase<String>> logoutUser() {
        // A fresh LiveData is built instead of returning startWebService's result; the only value
        // posted to it is the success from the listener below.
        MutableLiveData<ResourceBase<String>> logoutLiveData = new MutableLiveData<>();

        startWebService(new LogoutWebservice(new LogoutWebServiceListener() {
            @Override
            public void onServiceFinished(@NonNull WebService webService) {
                // The caller gets an empty-string success first, and the local cleanup runs after
                // the post.
                logoutLiveData.postValue(new ResourceSuccess<>(""));

                if (ApplicationData.shouldExternalSignInBeDisplayed()) {
                    disconnectUserFromFacebook();
                }

                // Clean user's data
                setCurrentUser(null);
                // Together with setCurrentUser(null) above, which also marks analytics as
                // disconnected, these calls reset device-side and session state so SessionData no
                // longer reports an authenticated user.
                DeviceUtils.handleUserDisconnection();
                SessionData.setIsUserAuthenticated(false);
            }
        }));

        return logoutLiveData;
    }

    /**
     * Send user data to server to save them.
     *
     * @param user User data.
     * @param passwordStr Password.
     * @param validateCGUs Boolean TRUE if user has validate the CGUS.
     */
    public LiveData<ResourceBase<String>> sendUserData(User user, String passwordStr, boolean validateCGUs) {
        // Expects user.getProfile() and its title to be non-null, since fields are read from them
        // without checks; the birthday is sent in the inline UTC format produced by ParserUtils.
        return startWebService(new SendUserDataWebservice(user.getProfile().getEmail(), passwordStr,
                user.getProfile().getCountry(), user.getProfile().getZipCode(),
                user.getProfile().getTownName(), user.getProfile().getTownKey(), validateCGUs,
                user.getProfile().hasAuthorizedWebsiteEmailing,
                user.getProfile().hasAuthorizedPartnersEmailing, user.getUsername(),
                user.getProfile().getTitle().getId(), user.getProfile().getLastName(),
                user.getProfile().getFirstName(),
                ParserUtils.INSTANCE.formatDateInLineUtc(user.getProfile().getBirthday()),
                user.getProfile().getPhoneNumber(), user.getProfile().getAddress()));
    }

    public void setCurrentUser(User user) {
        // postValue reaches observers later, on the main thread, while the plain field changes
        // right away, so getCurrentUserValue can show the new user before observers of
        // getCurrentUser are notified.
        currentUser.postValue(user);
        currentUserValue = user;

        // Analytics connection state follows the user: any non-null user counts as connected, null
        // as disconnected.
        if (user != null) {
            AnalyticsHelper.setUserConnected();
        } else {
            AnalyticsHelper.setUserDisconnected();
        }
    }

    /**
     * Asks the server which account the current session belongs to, with no credentials; this
     * method does not call setCurrentUser with the result.
     */
    public LiveData<ResourceBase<ConnectionDto>> autoConnect() {
        return startWebService(new WhoAmIWebservice());
    }

    /**
     * Blocking read of the stored opt-out flag, cast to Boolean; isUserOptOut gives the same value
     * as LiveData.
     */
    public Boolean checkIfUserIsOptOut() {
        return (Boolean) rgpdOptOutStorage.loadFromStorageSynchronized();
    }

    /**
     * resetDevice and validateCGUs are passed through unchanged to the connection request; the
     * social sign-in variants below take a provider token in place of user name and password.
     */
    public LiveData<ResourceBase<ConnectionDto>> connectUser(String userName, String userPassword, boolean resetDevice, boolean validateCGUs) {
        return startWebService(new ConnectWebservice(userName, userPassword, resetDevice, validateCGUs));
    }

    public LiveData<ResourceBase<ConnectionDto>> connectUserWithFacebookAccount(String token, boolean resetDevice) {
        return startWebService(new FacebookConnectWebService(token, resetDevice));
    }

    public LiveData<ResourceBase<ConnectionDto>> connectUserWithGoogleAccount(String token, boolean resetDevice) {
        return startWebService(new GoogleConnectWebService(token, resetDevice));
    }

    public LiveData<ResourceBase<CreateAccountDto>> createUserAccount(int title, String lastName, String firstName, String email,
                                                                      String password, boolean termsAccepted,
                                                                      boolean websiteEmailing, boolean partnersEmailing) {
        return startWebService(new CreateAccountWebservice(title, lastName, firstName, email, password, termsAccepted, websiteEmailing, partnersEmailing));
    }

    public LiveData<User> getCurrentUser() {
        return currentUser;
    }

    public User getCurrentUserValue() {
        return currentUserValue;
    }

    public LiveData<ResourceBase<UserCapabilities>> getUserCapabilities() {
        return startWebService(new UserCapabilitiesWebservice());
    }

    /**
     * Reads the capabilities last saved through setUserCapabilities; getUserCapabilities fetches
     * them from the server but does not store them.
     */
    public UserCapabilities getUserCapabilitiesValue() {
        return userCapabilitiesStorage.loadFromStorageSynchronized();
    }

    public LiveData<ResourceBase<UserDataDto>> getUserData() {
        return startWebService(new GetUserDataWebservice(new WebServiceListenerBase2<UserDataDto>() {

            @Override
            public void resultParsed(UserDataDto data) {
                // Calling super first keeps the base listener's handling of the parsed data, and
                // the CGU text is then posted to cgu.
                super.resultParsed(data);

                cgu.postValue(data.getCgu());
            }
        }));
    }

    public LiveData<String> getUserEmail() {
        return userEmailStorage.loadFromStorage();
    }

    /**
     * Blocking counterpart of getUserEmail; getUserPasswordStorage pairs with getUserPassword in
     * the same way.
     */
    public String getUserEmailStorage() {
        return userEmailStorage.loadFromStorageSynchronized();
    }

    public LiveData<String> getUserPassword() {
        return userPasswordStorage.loadFromStorage();
    }

    public String getUserPasswordStorage() {
        return userPasswordStorage.loadFromStorageSynchronized();
    }

    public Boolean isUserAnonymous() {
        return anonymousAccountStorage.loadFromStorageSynchronized();
    }

    public LiveData<Boolean> isUserOptOut() {
        // Raw cast because the store's LiveData type is not declared as LiveData<Boolean>;
        // observers receive whatever the store emits.
        return (LiveData) rgpdOptOutStorage.loadFromStorage();
    }

    /**
     * Update user's password.
     *
     * @param oldPassword String Old password.
     * @param newPassword String New password.
     */
    public LiveData<ResourceBase<String>> modifyUsersPassword(String oldPassword, String newPassword) {
        return startWebService(new ModifyPasswordWebservice(oldPassword, newPassword));
    }

    public LiveData<ResourceBase<String>> resetUserPassword(String email) {
        return startWebService(new ResetPasswordWebservice(email));
    }

    /**
     * Writes go through saveToStorage, so the LiveData reads above see the new value.
     */
    public void setIsUserAnonymous(boolean isAnonymous) {
        anonymousAccountStorage.saveToStorage(isAnonymous);
    }

    public void setUserCapabilities(UserCapabilities userCapabilities) {
        userCapabilitiesStorage.saveToStorage(userCapabilities);
    }

    public void setUserEmail(String email) {
        userEmailStorage.saveToStorage(email);
    }

    public void setUserPassword(String password) {
        userPasswordStorage.saveToStorage(password);
    }

    /**
     * Store the user's opt out choice locally.
     *
     * @param isOptOut Boolean to TRUE if the user wants to be OPT OUT.
     */
    public void storeIfUserIsOptOut(boolean isOptOut) {
        rgpdOptOutStorage.saveToStorage(isOptOut);
    }
}
