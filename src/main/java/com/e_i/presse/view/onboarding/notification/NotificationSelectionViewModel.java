/*
 * Loads the notification channels once, when the view model is built, and splits them for the
 * screen. The primary channel goes to its own LiveData and the rest to a list, each wrapped with
 * whether the repository already lists it as subscribed. A separate load state reports loading, no
 * data or network error, and the fragment observes all three.
 */
package com.e_i.presse.view.onboarding.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.repository.NotificationModelRepository;

import java.util.ArrayList;
import java.util.List;

class NotificationSelectionViewModel extends ViewModel {

    private NotificationModelRepository notificationModelRepository;

    private MediatorLiveData<List<NotificationModelSelected>> notificationModelList;

    private final MediatorLiveData<ResourceBase> initialLoadStateLiveData;

    private MutableLiveData<NotificationModelSelected> primaryNotificationSubscribed;

    /**
     * Wraps each model with its subscribed state, which is set when the repository's subscribed
     * list contains an equal model, and posts primary models separately instead of adding them.
     * Example: models P (primary, subscribed), A (subscribed) and B give a posted P that is
     * selected and a returned list of A selected and B not. Null or empty input returns an empty
     * list.
     */
    private List<NotificationModelSelected> changeNotificationModelInObjectView(List<NotificationModel> notificationModels) {
        List<NotificationModelSelected> changedNotificationModels = new ArrayList<>();

        if(notificationModels != null && notificationModels.size() > 0) {

            List<NotificationModel> currentNotificationModelsSubscribed = notificationModelRepository.getSubscribedNotificationModelsValue();

            for(NotificationModel notificationModel : notificationModels) {

                // Determine the state of item depending last selection done
                NotificationModelSelected changedNotificationModel = new NotificationModelSelected(notificationModel, currentNotificationModelsSubscribed != null && currentNotificationModelsSubscribed.contains(notificationModel));

                // Don't add primary notification
                if(notificationModel.isPrimary()) {
                    // If several models are primary, postValue leaves observers with the last one
                    // posted.
                    primaryNotificationSubscribed.postValue(changedNotificationModel);
                } else {
                    changedNotificationModels.add(changedNotificationModel);
                }
            }
        }
        return changedNotificationModels;
    }

    /**
     * Starts one load: the state goes to loading, then the repository LiveData is observed through
     * the list mediator until it gives a final resource.
     */
    private void refresh() {
        final LiveData<ResourceBase<List<NotificationModel>>> liveData = notificationModelRepository.getNotificationModels();

        initialLoadStateLiveData.postValue(new ResourceLoading<List<NotificationModel>>());

        notificationModelList.addSource(liveData, new Observer<ResourceBase<List<NotificationModel>>>() {

            @Override
            public void onChanged(@Nullable ResourceBase<List<NotificationModel>> resource) {
                // Non-final resources are ignored.
                if(resource != null && resource.isFinal()) {

                    // The source is removed on the first final resource, so later emissions from
                    // the repository do not rebuild the list and wipe the user's in-place
                    // selections.
                    notificationModelList.removeSource(liveData);

                    if(resource.isSuccess()) {
                        // A success with no items is reported as no data, and the list LiveData
                        // receives no value.
                        if(resource.getData() != null && resource.getData().size() > 0) {
                            notificationModelList.postValue(changeNotificationModelInObjectView(resource.getData()));
                        } else {
                            initialLoadStateLiveData.postValue(new ResourceNoData<List<NotificationModel>>());
                        }
                    } else {
                        initialLoadStateLiveData.postValue(new ResourceNetworkError<List<NotificationModel>>());
                    }
                }
            }
        });
    }

    /**
     * Private so instances come from Factory; the load starts here, once per view model.
     */
    private NotificationSelectionViewModel(NotificationModelRepository notificationModelRepository) {
        super();
        this.notificationModelRepository = notificationModelRepository;
        notificationModelList = new MediatorLiveData<>();
        initialLoadStateLiveData = new MediatorLiveData<>();
        primaryNotificationSubscribed = new MutableLiveData<>();
        refresh();
    }

    public LiveData<ResourceBase> getInitialLoadState() { return initialLoadStateLiveData; }

    public LiveData<List<NotificationModelSelected>> getNotificationModelList() { return notificationModelList; }

    public LiveData<NotificationModelSelected> getPrimaryNotificationSubscribed() { return primaryNotificationSubscribed; }

    /**
     * Gives each view model it builds the repository taken from the application; create returns
     * this view model for any requested class.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final NotificationModelRepository notificationModelRepository;

        public Factory(@NonNull BaseApplication baseApplication) {
            super();
            notificationModelRepository = baseApplication.getNotificationModelRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new NotificationSelectionViewModel(notificationModelRepository);
        }
    }
}
