/*
 * Holds the sub-town picker state for one election town. The constructor turns the town's
 * sub-towns into view items. Each item is flagged when a subscription with that sub-town's key
 * already exists. The constructor also starts a one-time observation of the global configuration
 * to capture the election configuration. addAndSubscribeTown builds a subscription from a chosen
 * sub-town and that configuration's key. It adds the subscription to the list from
 * getSubscriptionListValue when absent, then tags analytics, updates the subscription and saves
 * the list. Until the configuration arrives, subscriptions are built with an empty election key.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubTown;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.utils.ElectionUtils;

import java.util.ArrayList;
import java.util.List;

class ElectionSubTownFragmentViewModel extends ViewModel {

    private ElectionTown electionTown;
    private List<SubTownItem> subTownItemList;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private ElectionRepository electionRepository;
    private ElectionConfiguration electionConfiguration;
    private MediatorLiveData<ElectionConfiguration> electionConfigurationLiveData;

    /**
     * Pairs a sub-town with whether it is already subscribed. equals compares both fields, so two
     * items for the same sub-town with different flags are unequal.
     */
    public static class SubTownItem {
        ElectionSubTown electionSubTown;
        boolean isSelected;

        public SubTownItem(ElectionSubTown electionSubTown, boolean isSelected) {
            this.electionSubTown = electionSubTown;
            this.isSelected = isSelected;
        }

        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            if (obj == null) {
                return false;
            }

            if (obj instanceof SubTownItem) {
                SubTownItem cmp = (SubTownItem) obj;
                ret = this.electionSubTown.equals(cmp.electionSubTown) && this.isSelected == cmp.isSelected;
            } else {
                ret = super.equals(obj);
            }

            return ret;
        }
    }

    public ElectionSubTownFragmentViewModel(ElectionRepository electionRepository, GlobalConfigurationRepository globalConfigurationRepository, ElectionTown electionTown) {
        this.electionRepository = electionRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.electionTown = electionTown;
        this.subTownItemList = new ArrayList<>();
        this.electionConfigurationLiveData = new MediatorLiveData<>();
        // Starts the configuration observation before the item list is built. The list does not
        // depend on the configuration, so this order is not load-bearing.
        handleElectionConfiguration();
        // With a null town or no sub-towns, the empty list created just above stays in place, so
        // getTownShipList never returns null.
        if (electionTown != null && !electionTown.getSubTownList().isEmpty()) {
            this.subTownItemList = changeObjectToViewObject(this.electionTown.getSubTownList());
        }
    }

    private List<SubTownItem> changeObjectToViewObject(List<ElectionSubTown> electionSubTownList) {
        List<SubTownItem> townItemList = new ArrayList<>();
        // The selected flags come from the subscription list at construction time. Items are not
        // refreshed when subscriptions change later.
        List<ElectionSubscription> electionSubscriptionList = electionRepository.getSubscriptionListValue();
        if (electionSubTownList != null && !electionSubTownList.isEmpty()) {
            for (ElectionSubTown electionTown : electionSubTownList) {
                // Null entries are skipped, so the item list can be shorter than the input list.
                if (electionTown != null)
                    townItemList
                        .add(new SubTownItem(
                                electionTown,
                                ElectionUtils.subscriptionListContainsKey(electionSubscriptionList, electionTown.getKey())));
            }
        }
        return townItemList;
    }

    private void handleElectionConfiguration() {
        LiveData<ResourceBase<GlobalConfiguration>> electionConfigurationLiveData = this.globalConfigurationRepository.getGlobalConfiguration();
        this.electionConfigurationLiveData.addSource(electionConfigurationLiveData, electionConfigurationResource -> {
            // Loading emissions are ignored. On the first final resource the source is detached,
            // so the configuration is taken at most once. On failure nothing is posted and
            // electionConfiguration stays null.
            if (electionConfigurationResource != null && electionConfigurationResource.isFinal()) {
                this.electionConfigurationLiveData.removeSource(electionConfigurationLiveData);
                if (electionConfigurationResource.isSuccess() && electionConfigurationResource.getData() != null) {
                    // The field is set before postValue, which delivers asynchronously on the main
                    // thread. addAndSubscribeTown therefore sees the key even before observers are
                    // notified.
                    electionConfiguration = electionConfigurationResource.getData().getElectionConfiguration();
                    this.electionConfigurationLiveData.postValue(electionConfigurationResource.getData().getElectionConfiguration());
                }
            }
        });
    }

    public void addAndSubscribeTown(ElectionSubTown electionSubTown) {
        // The election key falls back to "" while electionConfiguration is still null.
        ElectionSubscription subscription =
                new ElectionSubscription(
                        electionSubTown.getKey(),
                        electionSubTown.getName(),
                        electionConfiguration != null ?
                                electionConfiguration.getKey() :
                                "",
                        electionSubTown.getTargets());
        List<ElectionSubscription> subscriptionList = this.electionRepository.getSubscriptionListValue();
        // With a null list nothing happens: no analytics, no subscription update and no save.
        if (subscriptionList != null) {
            // contains relies on ElectionSubscription.equals. A duplicate is not appended a second
            // time, but analytics, updateSubscription and saveCityList still run for it.
            if (!subscriptionList.contains(subscription)) {
                subscriptionList.add(subscription);
            }

            AnalyticsHelper.tagClickOnAddTown(subscription.getName(), subscription.getElectionKey());
            OneSignalHelper.subscribeToElectionChannel(this.electionRepository.updateSubscription(subscription, true));
            this.electionRepository.saveCityList(subscriptionList);
        }
    }

    public MediatorLiveData<ElectionConfiguration> getElectionConfigurationLiveData() {
        return electionConfigurationLiveData;
    }

    public ElectionTown getElectionTown() {
        return electionTown;
    }

    public List<SubTownItem> getTownShipList() {
        return this.subTownItemList;
    }

    /**
     * Captures both repositories from the application when the factory is built. create ignores
     * modelClass and always builds this view model, relying on an unchecked cast.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ElectionTown electionTown;
        private final ElectionRepository electionRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;

        public Factory(BaseApplication application, ElectionTown electionTown) {
            this.electionTown = electionTown;
            this.electionRepository = application.getElectionRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ElectionSubTownFragmentViewModel(electionRepository, globalConfigurationRepository, electionTown);
        }
    }

}
