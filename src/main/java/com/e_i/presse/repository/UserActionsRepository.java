/*
 * Wraps preferences storage for the UserActions record, offering an observable read, a direct read
 * and a save, with no network calls.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.UserActions;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.storage.preferences.UserActionsStorage;

public class UserActionsRepository extends RepositoryBase {

    private final UserActionsStorage storage;


    public UserActionsRepository(AppExecutors appExecutors, UserActionsStorage userInteractionStorage)
    {
        super(appExecutors);
        storage = userInteractionStorage;
    }

    public LiveData<UserActions> getUserActions()
    {
        return storage.loadFromStorage();
    }
    /**
     * Returns the stored record directly, as the counterpart to the LiveData read above.
     */
    public UserActions getUserActionsValue()
    {
        return storage.loadFromStorageSynchronized();
    }

    public void setUserActions(UserActions actions)
    {
        storage.saveToStorage(actions);
    }
}
