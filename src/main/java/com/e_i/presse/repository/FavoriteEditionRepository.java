/*
 * Keeps the user's favorite edition in FavoriteEditionStorage and fetches the list of editions to
 * choose from, grouped under string keys, from a web service. The LinkedHashMap keeps its groups
 * in insertion order. The stored favorite can be read as LiveData or directly.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.preferences.FavoriteEditionStorage;
import com.e_i.presse.webservice.newspaper.FavoriteEditionListWebservice;

import java.util.LinkedHashMap;
import java.util.List;

public class FavoriteEditionRepository extends RepositoryBase {

    private FavoriteEditionStorage storage;

    public FavoriteEditionRepository(AppExecutors appExecutors,
                                     FavoriteEditionStorage storage) {
        super(appExecutors);

        this.storage = storage;
    }

    public LiveData<Edition> getFavoriteEdition() {
        return storage.loadFromStorage();
    }

    /**
     * Reads the stored edition directly rather than through LiveData.
     */
    public Edition getFavoriteEditionValue() {
        return this.storage.loadFromStorageSynchronized();
    }

    public LiveData<ResourceBase<LinkedHashMap<String, List<Edition>>>> getFavoriteEditionsList() {
        return startWebService(new FavoriteEditionListWebservice());
    }

    public void saveFavoriteEdition(Edition edition) {
        this.storage.saveToStorage(edition);
    }

}
