/*
 * Supplies the HTML template list through NetworkBoundResource2, refetching when the in-memory
 * timestamp is unset or more than two hours old. A fetched, non-empty list is saved to preferences
 * storage and also kept in memory. Later loads on the same instance return that in-memory copy
 * instead of reading storage.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource2;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.preferences.TemplateStorage;
import com.e_i.presse.webservice.editorial.template.TemplateWebservice;

import java.util.Date;

public class TemplateRepository extends RepositoryBase {

    /**
     * Set only in saveCallResult. Once it is set, loadFromDb serves it and never reads storage
     * again for this instance.
     */
    private TemplateList cachedObject = null;
    /**
     * Starts as null, so the first getTemplates on a new instance always fetches.
     */
    private Date templateLastUpdateTime = null;
    private static final int CACHE_IN_HOURS = 2;

    private final TemplateStorage templateStorage;
    private final AppExecutors appExecutors;

    public TemplateRepository(AppExecutors appExecutors, TemplateStorage templateStorage)
    {
        super(appExecutors);
        this.appExecutors = appExecutors;
        this.templateStorage = templateStorage;
    }

    /**
     * load templates from webservice
     */

    public LiveData<ResourceBase<TemplateList>> getTemplates()
    {
        return new NetworkBoundResource2<TemplateList, NetworkResponse<TemplateList>>(appExecutors)
        {
            @NonNull
            @Override
            public LiveData<NetworkResponse<TemplateList>> createCall() {
                MediatorLiveData<NetworkResponse<TemplateList>> mediatorLiveData = new MediatorLiveData<>();

                LiveData<ResourceBase<TemplateList>> getTemplateService = startWebService(new TemplateWebservice());
                mediatorLiveData.addSource(getTemplateService, resource -> {

                    // Null and non-final resources are skipped. On the first final resource the
                    // source is removed and a NetworkResponse is posted: the list on success,
                    // otherwise a response built from null. The cast to TemplateList picks the
                    // data constructor rather than the exception one.
                    if (resource != null && resource.isFinal())
                    {
                        mediatorLiveData.removeSource(getTemplateService);

                        if (resource.isSuccess() && resource.getData() != null)
                            mediatorLiveData.postValue(new NetworkResponse<>(resource.getData()));
                        else
                            mediatorLiveData.postValue(new NetworkResponse<TemplateList>((TemplateList) null));
                    }
                });

                return mediatorLiveData;
            }

            @Override
            public void saveCallResult(@NonNull NetworkResponse<TemplateList> item) {

                // Only a successful, non-empty list updates storage, the in-memory copy and the
                // timestamp together. A failure leaves all three unchanged.
                if (item.successful && item.result!=null && !item.result.isEmpty())
                {
                    templateLastUpdateTime = new Date();
                    templateStorage.saveToStorage(item.result);
                    cachedObject = item.result;
                }
            }

            @Override
            public boolean shouldFetch(@Nullable TemplateList data) {
                // Example: a save at 09:00 gives a limit of 11:00, so a call at 10:59 skips the
                // fetch and a call at 11:01 fetches.
                return templateLastUpdateTime == null || new Date().after(DateExtensionKt._addHours(templateLastUpdateTime, CACHE_IN_HOURS));
            }

            @NonNull
            @Override
            public LiveData<TemplateList> loadFromDb() {

                // return the cached object instead of loading from storage
                if (cachedObject != null)
                {
                    // Wraps the cached list in a fresh LiveData. setValue must run on the main
                    // thread, so loadFromDb has to be called there whenever the cache is set.
                    MutableLiveData<TemplateList> data = new MediatorLiveData<>();
                    data.setValue(cachedObject);
                    return data;
                }
                else
                    return templateStorage.loadFromStorage();
            }



        }.asLiveData();
    }
}
