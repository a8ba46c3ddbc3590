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
import com.e_i.presse.businessmodel.ElectionTownList;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.utils.ElectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ElectionTownSearchFragmentViewModel extends ViewModel {

    private final ElectionRepository electionRepository;
    private final GlobalConfigurationRepository globalConfigurationRepository;
    private ElectionConfiguration electionConfiguration;
    private final MediatorLiveData<ResourceBase<ElectionTownList>> searchedCityList;
    private LiveData<ResourceBase<ElectionTownList>> currentSearch;
    private String townName;

    public ElectionTownSearchFragmentViewModel(ElectionRepository electionRepository, GlobalConfigurationRepository globalConfigurationRepository, String townName) {
        this.electionRepository = electionRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.townName = townName;
        this.searchedCityList = new MediatorLiveData<>();
        handleElectionConfiguration();
    }

    private void handleElectionConfiguration() {
        LiveData<ResourceBase<GlobalConfiguration>> globalConfigurationLiveData = this.globalConfigurationRepository.getGlobalConfiguration();
        this.searchedCityList.addSource(globalConfigurationLiveData, globalConfigurationResource -> {
            if (globalConfigurationResource != null && globalConfigurationResource.isFinal()) {
                this.searchedCityList.removeSource(globalConfigurationLiveData);
                if (globalConfigurationResource.isSuccess() && globalConfigurationResource.getData() != null) {
                    electionConfiguration = globalConfigurationResource.getData().getElectionConfiguration();
                    // A search typed before the configuration was known
                    if (townName != null && !townName.isEmpty()) {
                        searchCity(townName);
                    }
                }
            }
        });
    }

    /**
     * Searches the towns of the current election whose name or postal code matches the input.
     */
    public void searchCity(String input) {
        if (electionConfiguration == null || input == null) {
            return;
        }
        if (currentSearch != null) {
            searchedCityList.removeSource(currentSearch);
        }
        LiveData<ResourceBase<ElectionTownList>> search = electionRepository.getSearchedTowns(electionConfiguration.getKey(), input);
        currentSearch = search;
        searchedCityList.addSource(search, searchedCityList::setValue);
    }

    /**
     * Transforms the towns found into view objects: the part of the label matching the input, and whether the town is already chosen.
     */
    public List<SearchedTown> changeTownListInObjectView(ElectionTownList townList) {
        List<SearchedTown> searchedTowns = new ArrayList<>();
        if (townList == null || townList.getTowns() == null) {
            return searchedTowns;
        }
        List<ElectionSubscription> subscriptionList = electionRepository.getSubscriptionListValue();
        String input = townList.getInput();
        for (ElectionTown town : townList.getTowns()) {
            if (town == null) {
                continue;
            }
            String label = SearchedTown.isPostalCodeSearch(input) ? town.toStringWithPostalCodeFirst() : town.toStringWithNameFirst();
            String boldText = "";
            int start = label.toLowerCase(Locale.FRANCE).indexOf(input.toLowerCase(Locale.FRANCE));
            if (!input.isEmpty() && start >= 0) {
                boldText = label.substring(start, start + input.length());
            }
            boolean isAlreadySelected = ElectionUtils.subscriptionListContainsAllSubTowns(subscriptionList, town.getSubTownList());
            searchedTowns.add(new SearchedTown(town, input, boldText, isAlreadySelected));
        }
        return searchedTowns;
    }

    /**
     * Subscribes to the election alerts of the town (a town with a single township).
     */
    public void addAndSubscribeTown(ElectionTown town) {
        if (town == null || town.getSubTownList().isEmpty()) {
            return;
        }
        ElectionSubTown electionSubTown = town.getSubTownList().get(0);
        ElectionSubscription subscription =
                new ElectionSubscription(
                        electionSubTown.getKey(),
                        town.getName(),
                        electionConfiguration != null ?
                                electionConfiguration.getKey() :
                                "",
                        electionSubTown.getTargets());
        List<ElectionSubscription> subscriptionList = this.electionRepository.getSubscriptionListValue();
        if (subscriptionList != null) {
            if (!subscriptionList.contains(subscription)) {
                subscriptionList.add(subscription);
            }

            AnalyticsHelper.tagClickOnAddTown(subscription.getName(), subscription.getElectionKey());
            OneSignalHelper.subscribeToElectionChannel(this.electionRepository.updateSubscription(subscription, true));
            this.electionRepository.saveCityList(subscriptionList);
        }
    }

    public LiveData<ResourceBase<ElectionTownList>> getSearchedCityList() {
        return searchedCityList;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ElectionRepository electionRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final String townName;

        public Factory(BaseApplication application, String townName) {
            this.townName = townName;
            this.electionRepository = application.getElectionRepository();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ElectionTownSearchFragmentViewModel(electionRepository, globalConfigurationRepository, townName);
        }
    }
}
