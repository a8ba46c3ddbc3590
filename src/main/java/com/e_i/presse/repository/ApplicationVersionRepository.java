/*
 * Keeps the locally stored application version string and asks a web service for the version state
 * of a given application code and platform. The stored version can be read as LiveData or
 * directly, and writes go straight to the storage.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.preferences.ApplicationVersionStorage;
import com.e_i.presse.webservice.checkversion.CheckVersionWebservice;

public class ApplicationVersionRepository extends RepositoryBase {

    private final ApplicationVersionStorage applicationVersionStorage;


    public ApplicationVersionRepository(AppExecutors appExecutors, ApplicationVersionStorage storage) {
        super(appExecutors);
        this.applicationVersionStorage = storage;
    }

    public LiveData<String> getApplicationVersion() {
        return applicationVersionStorage.loadFromStorage();
    }

    /**
     * Each call hands a new CheckVersionWebservice to startWebService and returns the resource
     * LiveData it gives back.
     */
    public LiveData<ResourceBase<ApplicationVersionState>> getApplicationVersionState(String applicationCode, String platform) {
        return startWebService(new CheckVersionWebservice(applicationCode, platform));
    }

    /**
     * Reads the stored version directly instead of through LiveData.
     */
    public String getApplicationVersionValue()
    {
        return this.applicationVersionStorage.loadFromStorageSynchronized();
    }

    public void setApplicationVersion(String newVersion) {
        applicationVersionStorage.saveToStorage(newVersion);
    }


}
