package com.e_i.presse.view.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.Town;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.repository.TownRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.webservice.user.customerArea.UserDataDto;

import java.util.List;

/**
 * ViewModel for the user profile screen. Each action gets a LiveData from a repository and relays
 * its results into one of the mediators below, which the screen observes through the getters.
 */
class UserProfileFragmentViewModel extends ViewModel {

    private final UserRepository userRepository;
    private final TownRepository townRepository;
    private final ReadLaterHelper readLaterHelper;

    // Livedata representing application's state
    private final MediatorLiveData<Integer> formModeLiveData;
    private final MediatorLiveData<String> conditionsAndTermsLiveData;
    private final MediatorLiveData<ResourceBase<UserDataDto>> userLiveData;
    private final MediatorLiveData<List<Town>> frenchTownsLiveData;
    private final MediatorLiveData<Event<ResourceBase<String>>> formSubmissionLiveData;
    private final MediatorLiveData<ResourceBase<String>> logoutLiveData;
    private final MediatorLiveData<ResourceBase<String>> passwordChangeLiveData;
    private final LiveData<String> userPasswordLiveData;

    /**
     * Logout user from application
     */
    public void logoutUser() {
        // Every call gets a new source. It stays attached only until its final result, so repeated
        // logouts don't pile up observers on finished sources.
        final LiveData<ResourceBase<String>> liveData = userRepository.logoutUser();

        // A MediatorLiveData observes its sources only while it has active observers itself, so
        // nothing is relayed while the screen isn't observing.
        logoutLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResourceBase) {
                if (stringResourceBase != null) {
                    // We no longer need to listen to data changes after final result
                    if (stringResourceBase.isFinal()) {
                        logoutLiveData.removeSource(liveData);
                    }

                    // Update logout livedata result based on data source
                    logoutLiveData.postValue(stringResourceBase);
                }
            }
        });
    }

    /**
     * Change user password
     *
     * @param oldPassword         The old password used by user
     * @param newPassword         The new password used by user
     * @param isUserAuthenticated Whether the user is authenticated
     */
    public void modifyUserPassword(String oldPassword, String newPassword, boolean isUserAuthenticated) {
        // isUserAuthenticated plays no part here. The same attach-until-final pattern as logout
        // applies.
        final LiveData<ResourceBase<String>> liveData = userRepository.modifyUsersPassword(oldPassword, newPassword);

        passwordChangeLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResourceBase) {
                if (stringResourceBase != null) {
                    // We no longer need to listen to data changes after final result
                    if (stringResourceBase.isFinal()) {
                        passwordChangeLiveData.removeSource(liveData);
                    }

                    // Update password change livedata result based on data source
                    passwordChangeLiveData.postValue(stringResourceBase);
                }
            }
        });
    }

    /**
     * Update User Data with new form parameters
     *
     * @param userData        The User object representation
     * @param password        The user's password
     * @param hasValidatedCgu Whether the user has accepted the terms and conditions
     */
    public void submitUserData(User userData, String password, boolean hasValidatedCgu) {
        final LiveData<ResourceBase<String>> liveData = userRepository.sendUserData(userData, password, hasValidatedCgu);

        // Every result, including non-final ones, is wrapped in a new Event before it reaches the
        // screen.
        formSubmissionLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResourceBase) {
                if (stringResourceBase != null) {
                    // We no longer need to listen to data changes after final result
                    if (stringResourceBase.isFinal()) {
                        formSubmissionLiveData.removeSource(liveData);
                    }

                    // Update form livedata result based on data source
                    formSubmissionLiveData.postValue(new Event<>(stringResourceBase));
                }
            }
        });
    }

    /**
     * Callback called when we need to update user data
     */
    public void updateForm() {
        // This one source feeds three mediators. Each mediator removes it on its own when the
        // final result arrives.
        final LiveData<ResourceBase<UserDataDto>> liveData = userRepository.getUserData();

        formModeLiveData.addSource(liveData, new Observer<ResourceBase<UserDataDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<UserDataDto> userDataDtoResourceBase) {
                if (userDataDtoResourceBase != null && userDataDtoResourceBase.isFinal()) {
                    formModeLiveData.removeSource(liveData);

                    // Only a successful final result with data updates the form mode. On failure
                    // nothing is posted and the previous value stays.
                    if (userDataDtoResourceBase.isSuccess() && userDataDtoResourceBase.getData() != null) {
                        formModeLiveData.postValue(userDataDtoResourceBase.getData().getFormMode());
                    }
                }
            }
        });

        conditionsAndTermsLiveData.addSource(liveData, new Observer<ResourceBase<UserDataDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<UserDataDto> userDataDtoResourceBase) {
                if (userDataDtoResourceBase != null && userDataDtoResourceBase.isFinal()) {
                    conditionsAndTermsLiveData.removeSource(liveData);

                    // As with the form mode, the terms text changes only on a successful final
                    // result with data.
                    if (userDataDtoResourceBase.isSuccess() && userDataDtoResourceBase.getData() != null) {
                        conditionsAndTermsLiveData.postValue(userDataDtoResourceBase.getData().getCgu());
                    }
                }
            }
        });

        // Unlike the two mediators above, this one relays every state, including non-final and
        // failed results.
        userLiveData.addSource(liveData, new Observer<ResourceBase<UserDataDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<UserDataDto> userDataDtoResourceBase) {
                if (userDataDtoResourceBase != null) {
                    // We no longer need to listen to data changes after final result
                    if (userDataDtoResourceBase.isFinal()) {
                        userLiveData.removeSource(liveData);
                    }

                    // Update user data livedata result based on data source
                    userLiveData.postValue(userDataDtoResourceBase);
                }
            }
        });
    }

    /**
     * Callback called when we need to update townLabel with a valid postal code
     *
     * @param postalCode The postal code
     */
    public void updateFrenchTowns(String postalCode) {
        // An empty postal code triggers no lookup and leaves the current town list unchanged.
        if (!StringUtils.isEmpty(postalCode)) {
            final LiveData<ResourceBase<List<Town>>> liveData = townRepository.getTownsByPostalCode(postalCode);

            frenchTownsLiveData.addSource(liveData, new Observer<ResourceBase<List<Town>>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<List<Town>> towns) {
                    if (towns != null && towns.isFinal()) {
                        // We no longer need to listen to data changes after final result is reached
                        frenchTownsLiveData.removeSource(liveData);

                        if (towns.isSuccess() && towns.getData() != null) {
                            frenchTownsLiveData.postValue(towns.getData());
                        } else {
                            // Null, not an empty list, marks a failed lookup, so observers of
                            // getFrenchTowns must handle null.
                            frenchTownsLiveData.postValue(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * ViewModel private constructor
     *
     * @param userRepository  The User repository component instance
     * @param townRepository  The French town repository component instance
     * @param readLaterHelper The ReadLater helper
     */
    private UserProfileFragmentViewModel(UserRepository userRepository, TownRepository townRepository, ReadLaterHelper readLaterHelper) {
        this.userRepository = userRepository;
        this.townRepository = townRepository;
        this.readLaterHelper = readLaterHelper;
        // The mediators live as long as the ViewModel, so observers attached once also receive the
        // results of later calls.
        this.formModeLiveData = new MediatorLiveData<>();
        this.conditionsAndTermsLiveData = new MediatorLiveData<>();
        this.userLiveData = new MediatorLiveData<>();
        this.frenchTownsLiveData = new MediatorLiveData<>();
        this.formSubmissionLiveData = new MediatorLiveData<>();
        this.logoutLiveData = new MediatorLiveData<>();
        this.passwordChangeLiveData = new MediatorLiveData<>();
        // The password LiveData is exposed exactly as the repository returns it, without a
        // mediator.
        this.userPasswordLiveData = userRepository.getUserPassword();
    }

    // Application state accessor

    public LiveData<String> getConditionsAndTerms() {
        return conditionsAndTermsLiveData;
    }

    public LiveData<Integer> getFormMode() {
        return formModeLiveData;
    }

    public LiveData<Event<ResourceBase<String>>> getFormSubmission() {
        return formSubmissionLiveData;
    }

    public LiveData<List<Town>> getFrenchTowns() {
        return frenchTownsLiveData;
    }

    public LiveData<ResourceBase<String>> getLogout() {
        return logoutLiveData;
    }

    public LiveData<ResourceBase<String>> getPasswordChange() {
        return passwordChangeLiveData;
    }

    public LiveData<ResourceBase<UserDataDto>> getUser() {
        return userLiveData;
    }

    public LiveData<String> getUserPassword() {
        return userPasswordLiveData;
    }

    /**
     * Factory class used to create UserProfileFragmentViewModel
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final UserRepository userRepository;
        private final TownRepository townRepository;
        private final ReadLaterHelper readLaterHelper;

        /**
         * The dependencies are read from the application once, when the factory is built.
         */
        public Factory(@NonNull BaseApplication application) {
            this.userRepository = application.getUserRepository();
            this.townRepository = application.getTownRepository();
            this.readLaterHelper = application.getReadLaterHelper();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked. This factory always builds a
            // UserProfileFragmentViewModel, so request only that class from it.
            return (T) new UserProfileFragmentViewModel(userRepository, townRepository, readLaterHelper);
        }
    }
}
