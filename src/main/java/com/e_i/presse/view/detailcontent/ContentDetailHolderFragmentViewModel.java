/*
 * Holds the state for one content detail page. It loads the full content for a light content item
 * through the content repository, mirrors the current user and purchase order, and emits a one-off
 * signal when an interstitial ad should be loaded. The constructor wires three mediators:
 * repository results flow into contentLiveData, and any change of user or purchase order requests
 * the content again. The interstitial flag is shared by every load and is cleared after the first
 * signal, so later reloads never ask for a second interstitial. The nested Factory gathers the
 * dependencies from the application and builds the view model.
 */
package com.e_i.presse.view.detailcontent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentRepository;

import java.util.Date;

class ContentDetailHolderFragmentViewModel extends ViewModel {
    // Live data
    private final MediatorLiveData<ResourceBase<ContentBase>> contentLiveData;
    private final MediatorLiveData<User> userLiveData;
    private final MediatorLiveData<PurchaseOrder> inAppPurchaseLiveData;
    private final MutableLiveData<Event<Boolean>> interstitialLoadLiveData;

    // Repo
    private final ContentRepository contentRepository;
    private final NavigationHistoryHelper navigationHistoryHelper;

    // View Data
    private User userValue;
    private PurchaseOrder orderValue;
    /**
     * Stays false until the user observer's first callback. This keeps the first delivery from
     * starting a second content load right after the constructor's own.
     */
    private boolean wasUserDataSetAtLeastOnce = false;
    private UserCapabilitiesHelper userCapabilitiesHelper;

    // ContentBase
    private final ContentLight content;

    /**
     * True until an interstitial signal has been posted, then false for the rest of this view
     * model's life.
     */
    private boolean shouldLoadInterstitialAd;

    private ContentDetailHolderFragmentViewModel(ContentRepository contentRepository,
                                                 UserRepository userRepository,
                                                 PurchaseOrderRepository orderRepository,
                                                 NavigationHistoryHelper navigationHistoryHelper,
                                                 ContentLight contentArg,
                                                 boolean shouldLoadInterstitialAd,
                                                 UserCapabilitiesHelper userCapabilitiesHelper) {
        this.contentRepository = contentRepository;
        this.navigationHistoryHelper = navigationHistoryHelper;
        this.content = contentArg;
        this.shouldLoadInterstitialAd = shouldLoadInterstitialAd;
        this.userCapabilitiesHelper = userCapabilitiesHelper;

        contentLiveData = new MediatorLiveData<>();
        interstitialLoadLiveData = new MutableLiveData<>();

        // The first load runs before the user and order mediators exist, which works because
        // refreshContent only needs the fields assigned above.
        refreshContent(SessionData.isUserAuthenticated());
        LiveData<User> user = userRepository.getCurrentUser();
        // Remembers the user as it is now, so the observer can tell a real change from a replay of
        // the same value.
        userValue = user.getValue();
        userLiveData = new MediatorLiveData<>();
        userLiveData.addSource(user, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User newUser) {
                // A change is null to non-null, or a non-null user that is not equal to the new
                // one, which includes becoming null. Example: on logout newUser is null and
                // userValue is non-null, so equals(null) is false and content reloads, provided
                // the first callback has already passed.
                if (userValue == null && newUser != null || userValue != null && !userValue.equals(newUser)) {
                    userValue = newUser;
                    if (wasUserDataSetAtLeastOnce) {
                        refreshContent(SessionData.isUserAuthenticated());
                    }
                }
                // This is set after the check, so the first callback never reloads, even when its
                // user differs from the one captured at construction.
                wasUserDataSetAtLeastOnce = true;
                // Every callback is forwarded to observers, whether the user changed or not.
                userLiveData.postValue(newUser);
            }
        });

        LiveData<PurchaseOrder> order = orderRepository.getPurchaseOrder();
        orderValue = order.getValue();
        inAppPurchaseLiveData = new MediatorLiveData<>();
        inAppPurchaseLiveData.addSource(order, new Observer<PurchaseOrder>() {
            @Override
            public void onChanged(@Nullable PurchaseOrder newOrder) {
                // Uses the same change test as the user path but has no first-callback guard. A
                // first order that differs from the captured one reloads at once, and an unchanged
                // order is not forwarded at all.
                if (orderValue == null && newOrder != null || orderValue != null && !orderValue.equals(newOrder)) {
                    orderValue = newOrder;
                    refreshContent(SessionData.isUserAuthenticated());
                    inAppPurchaseLiveData.postValue(newOrder);
                }
            }
        });
    }

    /**
     * Each call attaches a fresh repository LiveData as a source. If reloads overlap, several
     * sources can be attached at once, and each one detaches itself when it reports a final
     * resource.
     */
    public void refreshContent(boolean isUserAuthenticated) {
        if (content != null) {
            final LiveData<ResourceBase<ContentBase>> liveData = contentRepository.getContent(content.getUrl());
            contentLiveData.addSource(liveData, new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentResource) {
                    if (contentResource != null) {
                        // Non-final resources skip the removal and the ad check but are still
                        // passed on below.
                        if (contentResource.isFinal()) {
                            // Detaching on the final result stops this load from pushing more
                            // values after a later reload has replaced it.
                            contentLiveData.removeSource(liveData);
                            if (contentResource.isSuccess() && contentResource.getData() != null) {
                                // All three must hold: this view model still allows one
                                // interstitial, the content allows ads, and the user's
                                // capabilities allow ads. Clearing the flag stops reloads caused
                                // by user or order changes from posting a second event.
                                if (shouldLoadInterstitialAd
                                        && contentResource.getData().getShouldAdsBeDisplayed()
                                        && shouldDfpAdsBeDisplayed()) {
                                    interstitialLoadLiveData.postValue(new Event<>(true));
                                    shouldLoadInterstitialAd = false;
                                }
                            }
                        }
                        // Every non-null resource is posted, whether final or not and whether it
                        // succeeded or not, so observers see loading and error states as well.
                        contentLiveData.postValue(contentResource);
                    }
                }
            });
        }
        else {
            // Without a light content there is no URL to fetch, so observers receive a no-data
            // resource instead.
            contentLiveData.postValue(new ResourceNoData<ContentBase>());
        }
    }

    /**
     * Reads only the last value held by contentLiveData. Before a successful load it records no
     * screen view and adds no history entry.
     */
    public void tagScreenView() {
        ResourceBase<ContentBase> data = contentLiveData.getValue();
        if (data != null && data.isSuccess() && data.getData() != null) {
            ContentBase content = data.getData();
            AnalyticsHelper.tagContentDetailScreen(content);
            navigationHistoryHelper.addContentHistory(content, new Date());
        }
    }

    private boolean shouldDfpAdsBeDisplayed() {
        return this.userCapabilitiesHelper.shouldAdsBeDisplayed();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ContentRepository contentRepository;
        private final UserRepository userRepository;
        private final PurchaseOrderRepository orderRepository;
        private final ContentLight content;
        private final NavigationHistoryHelper navigationHistoryHelper;
        private final boolean shouldLoadInterstitialAd;
        private final UserCapabilitiesHelper userCapabilitiesHelper;

        public Factory(@NonNull BaseApplication application,
                       @NonNull ContentLight contentArg,
                       boolean shouldLoadInterstitialAd) {
            contentRepository = application.getContentRepository();
            userRepository = application.getUserRepository();
            orderRepository = application.getOrderRepository();
            navigationHistoryHelper = application.getNavigationHistoryHelper();
            this.content = contentArg;
            // The interstitial is allowed only if the caller asked for it and the global
            // configuration is either missing or has the native GAM switch on. Example: caller
            // true and configuration null gives true; caller true and switch off gives false.
            this.shouldLoadInterstitialAd = (application.getGlobalConfigurationRepository().getGlobalConfigurationValue() == null
                    || application.getGlobalConfigurationRepository().getGlobalConfigurationValue().getNativeGamAdsSwitchOn())
                    && shouldLoadInterstitialAd;
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not inspected; this always builds this view model and casts it to the
            // requested type.
            return (T) new ContentDetailHolderFragmentViewModel(this.contentRepository,
                    this.userRepository,
                    this.orderRepository,
                    this.navigationHistoryHelper,
                    this.content,
                    this.shouldLoadInterstitialAd,
                    this.userCapabilitiesHelper);
        }
    }

    // region getters
    public void contentHasBeenUpdated(ContentBase updatedContent) {
        // Uses setValue, so it must run on the main thread. A repository source that is still
        // attached can later overwrite this value.
        contentLiveData.setValue(new ResourceSuccess<>(updatedContent));
    }

    public LiveData<ResourceBase<ContentBase>> getContent() {
        return contentLiveData;
    }

    public LiveData<PurchaseOrder> getPurchaseOrder() {
        return inAppPurchaseLiveData;
    }

    public LiveData<User> getUser() {
        return userLiveData;
    }

    public LiveData<Event<Boolean>> shouldLoadInterstitialAd() {
        return interstitialLoadLiveData;
    }

    // endregion
}
