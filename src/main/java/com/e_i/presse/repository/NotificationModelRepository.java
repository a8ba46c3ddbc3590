/*
 * Fetches the available notification models from a web service and keeps the user's subscribed
 * models in NotificationModelsStorage. The two are separate here: nothing links the fetched list
 * to the saved subscriptions, so callers decide which models to save.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.preferences.NotificationModelsStorage;
import com.e_i.presse.webservice.notificationmodel.NotificationModelListWebservice;

import java.util.List;

public class NotificationModelRepository extends RepositoryBase {

    private final NotificationModelsStorage notificationModelsStorage;

    public NotificationModelRepository(AppExecutors appExecutors, NotificationModelsStorage notificationModelsStorage) {
        super(appExecutors);
        this.notificationModelsStorage = notificationModelsStorage;
    }

    public LiveData<ResourceBase<List<NotificationModel>>> getNotificationModels() {
        return startWebService(new NotificationModelListWebservice());
    }

    /**
     * Reads the saved subscriptions directly, not through LiveData.
     */
    public List<NotificationModel> getSubscribedNotificationModelsValue() {
        return this.notificationModelsStorage.loadFromStorageSynchronized();
    }

    /**
     * Saves the given list as the subscribed set through the storage.
     */
    public void setSubscribedNotificationModels(List<NotificationModel> subscribedNotificationModelList) {
        this.notificationModelsStorage.saveToStorage(subscribedNotificationModelList);
    }
}
