/*
 * Supplies the election notification screen with two LiveData streams: the subscribed towns and
 * the election part of the global configuration. The town list is relayed from the repository
 * through a mediator that drops null values. The configuration mediator follows the global
 * configuration only until its first final resource, then detaches. It posts the election
 * configuration wrapped as a success only when loading succeeded, and posts nothing after a
 * failure. Removing a town edits the repository's current list, tags analytics, unsubscribes the
 * OneSignal channels and saves the list.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;

import java.util.List;

class ElectionNotificationFragmentViewModel extends ViewModel {

    /***************************************************************************
     * ATTRIBUTES
     *************************************************************************** */

    private MediatorLiveData<List<ElectionSubscription>> selectedCityListLiveData;
    /**
     * Filled only by handleElectionConfiguration, and at most once per view model.
     */
    private MediatorLiveData<ResourceBase<ElectionConfiguration>> electionConfigurationLiveData;

    /**
     * Kept so that onCleared can detach exactly this source from the mediator.
     */
    private LiveData<List<ElectionSubscription>> cityListLiveData;

    private ElectionRepository electionRepository;
    private GlobalConfigurationRepository globalConfigurationRepository;

    /***************************************************************************
     * LIFECYCLE
     *************************************************************************** */

    @SuppressWarnings({"deprecation", "Convert2Diamond", "WeakerAccess"})
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        // Taken from the application once when the factory is built, and passed to the view model
        // it creates.
        private final ElectionRepository electionRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;

        public Factory(@NonNull BaseApplication application) {
            electionRepository = application.getElectionRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored, so this factory always builds
            // ElectionNotificationFragmentViewModel, which is the class the fragment asks for.
            return (T) new ElectionNotificationFragmentViewModel(electionRepository,globalConfigurationRepository);
        }
    }

    public ElectionNotificationFragmentViewModel(ElectionRepository electionRepository, GlobalConfigurationRepository globalConfigurationRepository) {
        this.electionRepository = electionRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;

        selectedCityListLiveData = new MediatorLiveData<List<ElectionSubscription>>();
        electionConfigurationLiveData = new MediatorLiveData<ResourceBase<ElectionConfiguration>>();
        cityListLiveData = electionRepository.getSubscriptionList();
        // As with any MediatorLiveData source, the repository list is only observed while the
        // screen observes the mediator. postValue delivers the value on the main thread.
        selectedCityListLiveData.addSource(cityListLiveData, new Observer<List<ElectionSubscription>>() {
            @Override
            public void onChanged(@Nullable List<ElectionSubscription> electionSubscriptions) {
                if (electionSubscriptions != null) {
                    selectedCityListLiveData.postValue(electionSubscriptions);
                }
            }
        });

        handleElectionConfiguration();
    }

    private void handleElectionConfiguration() {
        // The global configuration LiveData is obtained once, when the view model is constructed.
        final LiveData<ResourceBase<GlobalConfiguration>> globalConfiguration = globalConfigurationRepository.getGlobalConfiguration();
        electionConfigurationLiveData.addSource(globalConfiguration, new Observer<ResourceBase<GlobalConfiguration>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<GlobalConfiguration> globalConfigurationResourceBase) {
                if (globalConfigurationResourceBase != null && globalConfigurationResourceBase.isFinal()) {
                    // Detaching on the first final value means later refreshes of the global
                    // configuration never re-emit. Loading values before that are ignored.
                    electionConfigurationLiveData.removeSource(globalConfiguration);
                    if (globalConfigurationResourceBase.isSuccess() && globalConfigurationResourceBase.getData() != null) {
                        // Only the success case is forwarded. A success whose election
                        // configuration is null still becomes a ResourceSuccess with null data,
                        // which the fragment treats as a failure and answers by going back.
                        electionConfigurationLiveData.postValue(new ResourceSuccess<ElectionConfiguration>(globalConfigurationResourceBase.getData().getElectionConfiguration()));
                    }
                }
            }
        });
    }

    @Override
    public void onCleared() {
        // Only the town list source is removed here. The configuration source has already removed
        // itself if a final value arrived.
        if (cityListLiveData != null) {
            selectedCityListLiveData.removeSource(cityListLiveData);
        }
        super.onCleared();
    }

    /***************************************************************************
     * IMPLEMENTATION
     *************************************************************************** */

    public void removeAndUnsubscribeTown(int deletedCityPosition) {
        List<ElectionSubscription> electionSubscriptionList = electionRepository.getSubscriptionListValue();
        if (electionSubscriptionList != null) {
            // Out-of-range positions are ignored. With three towns, position 3 or -1 does nothing,
            // and positions 0 to 2 remove that entry.
            if (deletedCityPosition >= 0 && deletedCityPosition < electionSubscriptionList.size()) {
                ElectionSubscription electionSubscription = electionSubscriptionList.get(deletedCityPosition);
                if (electionSubscription != null) {
                    // The removal is made on the list returned by getSubscriptionListValue, and
                    // that same list is the one saved below.
                    electionSubscriptionList.remove(electionSubscription);
                    AnalyticsHelper.tagClickOnRemoveTown(electionSubscription.getName(), electionSubscription.getElectionKey());
                    // Analytics is tagged with the removed town's name before its channels are
                    // unsubscribed. The trimmed list is saved last.
                    OneSignalHelper.unsubscribeToElectionsChannels(electionRepository.updateSubscription(electionSubscription,false));
                    electionRepository.saveCityList(electionSubscriptionList);
                }
            }
        }
    }

    /**
     * Exposed as plain LiveData so the fragment can observe it but not post to it.
     */
    public LiveData<ResourceBase<ElectionConfiguration>> getElectionConfiguration() {
        return electionConfigurationLiveData;
    }

    public LiveData<List<ElectionSubscription>> getSubscribedTowns() {
        // Never emits null, because the relay drops null lists from the repository.
        return selectedCityListLiveData;
    }
}
