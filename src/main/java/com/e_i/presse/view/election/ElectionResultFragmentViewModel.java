/*
 * Backs the election results screen with its starting URL and two LiveData streams. The first
 * stream is the election configuration, taken once from the global configuration repository. The
 * second holds link-analysis results wrapped in Event. The constructor starts the configuration
 * subscription. checkUrl may be called many times, and each call adds a temporary source that
 * removes itself after its first non-null answer.
 */
package com.e_i.presse.view.election;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;

public class ElectionResultFragmentViewModel extends ViewModel {
    private GlobalConfigurationRepository globalConfigurationRepository;
    private NavigationHelper navigationHelper;
    private MediatorLiveData<Event<DeepLinkResult>> urlChecker;
    private MediatorLiveData<ElectionConfiguration> electionConfigurationLiveData;
    /**
     * URL the fragment loads first; fixed at construction by the factory.
     */
    public String url;

    public ElectionResultFragmentViewModel(GlobalConfigurationRepository globalConfigurationRepository, NavigationHelper navigationHelper, String url) {
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.navigationHelper = navigationHelper;
        this.url = url;
        this.urlChecker = new MediatorLiveData<>();
        this.electionConfigurationLiveData = new MediatorLiveData<>();
        handleElectionConfiguration();
    }

    /**
     * Follows the repository until its resource reports a final state, then detaches. Only a
     * successful final resource with data posts its election configuration, so a failure leaves
     * the configuration unset.
     */
    private void handleElectionConfiguration() {
        final LiveData<ResourceBase<GlobalConfiguration>> liveData = globalConfigurationRepository.getGlobalConfiguration();
        electionConfigurationLiveData.addSource(liveData, globalConfiguration -> {
            if (globalConfiguration != null && globalConfiguration.isFinal()) {
                electionConfigurationLiveData.removeSource(liveData);
                if (globalConfiguration.isSuccess() && globalConfiguration.getData() != null) {
                    electionConfigurationLiveData.postValue(globalConfiguration.getData().getElectionConfiguration());
                }
            }
        });
    }

    public void checkUrl(String url) {
        // Passes the configuration known at this moment, which is null until the repository's
        // successful final result has been posted.
        LiveData<DeepLinkResult<?>> liveData = navigationHelper.analyzeLink(url, "", electionConfigurationLiveData.getValue());
        urlChecker.addSource(liveData, res -> {
            if (res != null) {
                // Removing the source after the first non-null answer keeps later emissions of
                // this analysis from being posted again; each answer is posted as a new Event.
                urlChecker.removeSource(liveData);
                urlChecker.postValue(new Event<>(res));
            }
        });
    }

    public LiveData<ElectionConfiguration> getElectionConfiguration() {
        return electionConfigurationLiveData;
    }

    public String getUrl() {
        return url;
    }

    public LiveData<Event<DeepLinkResult>> getUrlResult() {
        return urlChecker;
    }

    /**
     * Supplies the repository and navigation helper from the application through the constructor;
     * create ignores modelClass and always builds this view model, cast to T.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final NavigationHelper navigationHelper;
        private final String url;

        public Factory(BaseApplication application, String url) {
            this.url = url;
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.navigationHelper = application.getNavigationHelper();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ElectionResultFragmentViewModel(this.globalConfigurationRepository, this.navigationHelper, this.url);
        }
    }
}
