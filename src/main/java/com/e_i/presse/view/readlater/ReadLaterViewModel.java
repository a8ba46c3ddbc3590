/*
 * Holds the read-later list and its load state for the screen, caching the list for
 * CACHE_IN_MINUTE minutes. refresh decides whether to load. Each load adds the helper's resource
 * LiveData as a temporary source of the list mediator, posts the data on a final result, then
 * drops that source. Every result is also posted as a load-state event. The helper's
 * shouldRefreshList signal is a permanent source that calls refresh, while the user and
 * user-actions LiveData are handed through from the repositories.
 */
package com.e_i.presse.view.readlater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.UserActions;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.repository.UserActionsRepository;
import com.e_i.presse.repository.UserRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ReadLaterViewModel extends ViewModel
{
    /**
     * Minutes a successful load stays fresh for non-forced refreshes.
     */
    private static final int CACHE_IN_MINUTE = 15;

    private final MediatorLiveData<List<ContentLight>> readLaterListLiveData;
    private final MutableLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private final LiveData<User> currentUserLiveData;
    private final LiveData<UserActions> userActionsLiveData;
    private final UserActionsRepository userActionsRepository;

    private final ReadLaterHelper helper;

    /**
     * Set only when a load succeeds with data; an empty result leaves it unchanged.
     */
    private Date lastRefresh = null;
    /**
     * Blocks overlapping loads and stays true until the running load reports a final result.
     */
    private boolean isAlreadyRefreshing = false;

    private ReadLaterViewModel(UserRepository userRepository, UserActionsRepository userActionsRepository, ReadLaterHelper helper)
    {
        this.userActionsRepository = userActionsRepository;
        this.helper = helper;
        this.currentUserLiveData = userRepository.getCurrentUser();
        this.userActionsLiveData = userActionsRepository.getUserActions();
        readLaterListLiveData = new MediatorLiveData<>();
        initialLoadStateLiveData = new MutableLiveData<>();


        // As a mediator source, this signal is observed only while the list has active observers.
        // A non-null value from getContentIfNotHandled calls refresh, with that value as the force
        // flag.
        readLaterListLiveData.addSource(helper.shouldRefreshList(), new Observer<Event<Boolean>>()
        {
            @Override
            public void onChanged(@Nullable Event<Boolean> booleanEvent)
            {
                if (booleanEvent != null) {
                    Boolean shouldRefresh = booleanEvent.getContentIfNotHandled();
                    if (shouldRefresh != null) {
                        refresh(shouldRefresh);
                    }
                }
            }
        });
    }

    private void getReadLaterContentList()
    {
        final LiveData<ResourceBase<List<ContentLight>>> listLiveData = helper.getReadLaterContentList();
        readLaterListLiveData.addSource(listLiveData, new Observer<ResourceBase<List<ContentLight>>>()
        {
            @Override
            public void onChanged(@Nullable ResourceBase<List<ContentLight>> resourceBase)
            {
                if (resourceBase != null) {
                    if (resourceBase.isFinal()) {
                        // The source is dropped once the result is final, so a later refresh can
                        // add a new one without the old one still feeding the list.
                        readLaterListLiveData.removeSource(listLiveData);

                        if (resourceBase.isSuccess() && resourceBase.getData() != null) {
                            lastRefresh = new Date();
                            readLaterListLiveData.postValue(resourceBase.getData());
                        } else if (resourceBase.isNoData()) {
                            // A no-data result publishes an empty list so the adapter clears; any
                            // other failure keeps the previous list.
                            readLaterListLiveData.postValue(new ArrayList<ContentLight>());
                        }

                        isAlreadyRefreshing = false;
                    }
                    // notify the observers of the ViewModel of the current content list's state
                    initialLoadStateLiveData.postValue(new Event<ResourceBase>(resourceBase));
                }
            }
        });
    }

    public LiveData<User> getCurrentUser()
    {
        return currentUserLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadState()
    {
        return initialLoadStateLiveData;
    }

    public LiveData<List<ContentLight>> getReadLaterList()
    {
        return readLaterListLiveData;
    }

    public LiveData<UserActions> getUserActions()
    {
        return userActionsLiveData;
    }

    public void refresh(boolean forceRefresh)
    {
        // Example: if the last successful load was ten minutes ago, a non-forced call does
        // nothing, and after sixteen minutes it loads. A forced call loads at any time, unless a
        // load is running, in which case it is dropped, not queued.
        if (!isAlreadyRefreshing && (forceRefresh || lastRefresh == null || new Date().after(DateExtensionKt._addMinutes(lastRefresh, CACHE_IN_MINUTE)))) {
            isAlreadyRefreshing = true;
            getReadLaterContentList();
        }
    }

    public void tagClickOnReadLaterButton(ContentLight contentLight)
    {
        AnalyticsHelper.tagClickOnReadLaterInContentList(this.helper.contentAlreadyAddedInStorage(contentLight), contentLight.getUrl());
    }

    public void tagScreenView()
    {
        // Counts the items currently held, or 0 before the first list arrives.
        int totalLoaded = readLaterListLiveData.getValue() != null ? readLaterListLiveData.getValue().size() : 0;

        AnalyticsHelper.tagReadLaterContentListScreen(new AnalyticsDimensions(), totalLoaded);
    }

    public void userHasDismissedExplanation()
    {
        UserActions userActions = userActionsLiveData.getValue();
        if (userActions == null) {
            // With no stored user actions yet, a new object is created so the flag can still be
            // saved; the fragment hides the banner once userActionsLiveData delivers it.
            userActions = new UserActions();
        }
        userActions.userHasDismissedReadLaterDescription(true);
        userActionsRepository.setUserActions(userActions);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory
    {
        private final ReadLaterHelper helper;
        private final UserRepository userRepository;
        private final UserActionsRepository userActionsRepository;

        public Factory(@NonNull BaseApplication application)
        {
            this.userRepository = application.getUserRepository();
            this.userActionsRepository = application.getUserActionsRepository();
            this.helper = application.getReadLaterHelper();
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // modelClass is ignored and a ReadLaterViewModel is always built, hence the unchecked
            // cast.
            return (T) new ReadLaterViewModel(userRepository, userActionsRepository, this.helper);
        }
    }
}
