/*
 * Exposes the election configuration for the settings menu, taken from the global configuration
 * that GlobalConfigurationRepository loads. The constructor subscribes a MediatorLiveData to the
 * repository's resource stream. On the first final result it unsubscribes and, if the load
 * succeeded, publishes the election part. The nested Factory reads the repository from the
 * application so ViewModelProvider can build the model with it.
 */
package com.e_i.presse.view.settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.repository.GlobalConfigurationRepository;

class SettingsFragmentViewModel extends ViewModel {

    private GlobalConfigurationRepository globalConfigurationRepository;

    private MediatorLiveData<ElectionConfiguration> electionConfigurationLiveData;

    public SettingsFragmentViewModel(GlobalConfigurationRepository globalConfigurationRepository) {
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.electionConfigurationLiveData = new MediatorLiveData<>();
        handleElectionConfiguration();
    }

    private void handleElectionConfiguration() {

        final LiveData<ResourceBase<GlobalConfiguration>> localSource = globalConfigurationRepository.getGlobalConfiguration();

        // Stops listening once the configuration has been loaded (successfully or not)
        electionConfigurationLiveData.addSource(localSource, result -> {
            // Intermediate results are ignored; a final failure or missing data still removes the
            // source but posts nothing, so observers never receive a value.
            if (result != null && result.isFinal()) {

                electionConfigurationLiveData.removeSource(localSource);

                if (result.isSuccess() && result.getData() != null) {
                    // postValue hands the value to the main thread asynchronously, so observers
                    // see it on a later main-thread pass.
                    electionConfigurationLiveData.postValue(result.getData().getElectionConfiguration());
                }

            }
        });
    }

    /**
     * Returned as the mediator itself; the fragment both observes it and reads getValue() from it
     * when the election entry is clicked.
     */
    public MediatorLiveData<ElectionConfiguration> getElectionConfiguration() {
        return electionConfigurationLiveData;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final GlobalConfigurationRepository globalConfigurationRepository;

        public Factory(@NonNull BaseApplication application) {
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked: this factory always builds a SettingsFragmentViewModel,
            // so it must only be asked for that class.
            return (T) new SettingsFragmentViewModel(globalConfigurationRepository);
        }
    }

}
