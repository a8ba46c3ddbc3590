/*
 * Caches the user's capabilities from UserRepository and exposes them as synchronous getters and
 * as LiveData flags. The constructor seeds the cache and the flags from the stored value. Each
 * getter first calls checkIfUserCapabilitiesShouldBeRefresh, which starts checkResource when the
 * cache is invalid or more than an hour old. checkResource watches the repository call until a
 * final resource arrives, then replaces the cache, stores it back, republishes the flags and
 * updates notification and analytics state. invalidate clears the flags and forces the next check
 * to fetch.
 */
package com.e_i.presse.helpers.user;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.UserCapabilities;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.UserRepository;

import java.util.Date;

public class UserCapabilitiesHelper {


    private final UserRepository userRepository;
    private MutableLiveData<Boolean> promoteInAppButtonLiveData;
    private MutableLiveData<Boolean> promoteKioskLiveData;
    private MutableLiveData<Boolean> automaticDownloadLiveData;
    /**
     * False until a fetch succeeds, and false again after invalidate; the constructor's stored
     * value does not set it, so the first check on a new instance always fetches.
     */
    private boolean isValid;

    private UserCapabilities data;
    private Date lastUpdateDate;
    /**
     * Cache lifetime in hours, as passed to _addHours in the refresh check.
     */
    private final int CACHE_DURATION = 1;


    public UserCapabilitiesHelper(UserRepository userRepository) {

        this.userRepository = userRepository;
        this.promoteKioskLiveData = new MutableLiveData<>();
        this.promoteInAppButtonLiveData = new MutableLiveData<>();
        this.automaticDownloadLiveData = new MutableLiveData<>();

        // Seeding from the stored value gives observers and getters data before any network
        // result; if nothing is stored, the flags stay unset and the getters use their defaults.
        UserCapabilities userCapabilities = userRepository.getUserCapabilitiesValue();
        this.data = userCapabilities;
        if (data != null) {
            promoteKioskLiveData.postValue(data.shouldPromoteInAppKiosk);
            promoteInAppButtonLiveData.postValue(data.shouldPromoteInAppButton);
            automaticDownloadLiveData.postValue(data.isAutoDownloadActivated);
        }
    }

    private void checkResource() {

        LiveData<ResourceBase<UserCapabilities>> liveData = userRepository.getUserCapabilities();
        // observeForever needs no lifecycle owner, so the observer removes itself once a final
        // resource arrives; non-final emissions are ignored.
        liveData.observeForever(new Observer<ResourceBase<UserCapabilities>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<UserCapabilities> resource) {

                if (resource != null && resource.isFinal()) {

                    liveData.removeObserver(this);
                    UserCapabilities userCapabilities = resource.getData();

                    // A failed or empty result leaves data, isValid and lastUpdateDate unchanged,
                    // so a later check fetches again while isValid is false.
                    if (resource.isSuccess() && userCapabilities != null) {

                        data = userCapabilities;
                        isValid = true;
                        lastUpdateDate = new Date();

                        // Writes the new data back through the repository, so a later construction
                        // seeds from it.
                        storeData();

                        promoteInAppButtonLiveData.postValue(data.shouldPromoteInAppButton);
                        promoteKioskLiveData.postValue(data.shouldPromoteInAppKiosk);
                        automaticDownloadLiveData.postValue(data.isAutoDownloadActivated);

                        // Notification state is updated only when no in-app purchase happened in
                        // this session.
                        if (SessionData.hasUserPurchasedInAppInThisSession() == false) {

                            boolean isAccountUser = userRepository.getCurrentUserValue() != null;

                            OneSignalHelper.triggerAnonymousUser(
                                    isAccountUser,
                                    userRepository.isUserAnonymous(),
                                    userCapabilities.mustHandleAsSubscribed
                            );
                        }

                        // When the in-app button is not to be promoted, analytics records the user
                        // as subscribed.
                        if (userCapabilities.shouldPromoteInAppButton == false) {
                            AnalyticsHelper.setUserSubscribed();
                        }
                    }
                }
            }
        });
    }

    public void invalidate() {

        isValid = false;
        // Observers get null rather than a stale true or false until a successful refresh posts
        // new values.
        promoteInAppButtonLiveData.postValue(null);
        promoteKioskLiveData.postValue(null);
        automaticDownloadLiveData.postValue(null);
    }

    public void checkIfUserCapabilitiesShouldBeRefresh() {

        // && binds tighter than ||, so this fetches when the cache is invalid, or when it was
        // updated and more than CACHE_DURATION hours have passed: updated at 10:00, a check at
        // 10:30 does nothing and one at 11:01 fetches.
        if (isValid == false || lastUpdateDate != null && new Date().after(DateExtensionKt._addHours(lastUpdateDate, CACHE_DURATION))) {
            checkResource();
        }
    }

    /**
     * checkResource changes data only inside its observer callback, so this returns whatever data
     * holds when it is read; with no data the user is not handled as subscribed.
     */
    public boolean handleAsSubscriber() {

        checkIfUserCapabilitiesShouldBeRefresh();

        if (data != null) {
            return data.mustHandleAsSubscribed;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as handleAsSubscriber, but with no data ads are shown by default.
     */
    public boolean shouldAdsBeDisplayed() {

        checkIfUserCapabilitiesShouldBeRefresh();

        if (data != null) {
            return data.shouldDisplayAds;
        } else {
            return true;
        }
    }

    /**
     * Same pattern; with no data the user is treated as essential.
     */
    public boolean handleHasEssential() {

        checkIfUserCapabilitiesShouldBeRefresh();

        if (data != null) {
            return data.isEssential;
        } else {
            return true;
        }
    }

    private void storeData() {
        userRepository.setUserCapabilities(data);
    }

    public LiveData<Boolean> shouldPromoteInAppButton() {
        return promoteInAppButtonLiveData;
    }


    public LiveData<Boolean> shouldPromoteInAppKiosk() {
        return promoteKioskLiveData;
    }
}
