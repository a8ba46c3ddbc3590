/*
 * Gives callers access to the stored read-later list and to two web service calls over it. Storage
 * reads and writes go straight to the injected ReadLaterContentStorage. Synchronization returns
 * the LiveData from the base class's startWebService unchanged. Fetching the content list instead
 * wraps its web service LiveData in a MediatorLiveData. That mediator turns each ContentsDto
 * resource into a resource holding a list of ContentLight, keeping the loading, success, empty,
 * network error or other error state.
 */
package com.e_i.presse.repository.content;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.storage.preferences.ReadLaterContentStorage;
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto;
import com.e_i.presse.webservice.readlater.ReadLaterListWebservice;
import com.e_i.presse.webservice.readlater.ReadLaterSynchronizationWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for synchronizing read later Contents.
 */
public class ReadLaterContentRepository extends RepositoryBase
{
    private final ReadLaterContentStorage storage;

    public ReadLaterContentRepository(AppExecutors appExecutors, ReadLaterContentStorage storage)
    {
        super(appExecutors);

        this.storage = storage;
    }

    //region Storage methods

    public LiveData<List<ReadLaterContent>> getReadLaterContents()
    {
        return storage.loadFromStorage();
    }

    public void setReadLaterContents(ArrayList<ReadLaterContent> contents)
    {
        storage.saveToStorage(contents);
    }

    //endregion

    //region Webservice methods

    /**
     * Synchronize read later ReadLaterContent list with WS.
     *
     * @return LiveData<ResourceBase<List<ReadLaterContent>>>
     */
    public LiveData<ResourceBase<List<ReadLaterContent>>> synchronizeReadLaterContentList(final List<ReadLaterContent> readLaterContentList)
    {
        // The list is handed to the web service object as given, and the payload of the returned
        // LiveData is not mapped.
        return startWebService(new ReadLaterSynchronizationWebService(readLaterContentList));
    }

    /**
     * Retrieve the list of user's read later Articles and Gallery.
     *
     * @param readLaterContentKeyList List<String>
     * @return LiveData<ResourceBase<List<ContentLight>>>
     */
    public LiveData<ResourceBase<List<ContentLight>>> getReadLaterContentList(final List<String> readLaterContentKeyList)
    {
        // The mediator is returned at once and fills in as the web service emits; nothing is
        // posted until the first response arrives.
        final MediatorLiveData<ResourceBase<List<ContentLight>>> result = new MediatorLiveData<>();
        final LiveData<ResourceBase<ContentsDto>> wsCall = startWebService(new ReadLaterListWebservice(readLaterContentKeyList));

        result.addSource(wsCall, new Observer<ResourceBase<ContentsDto>>()
        {
            @Override
            public void onChanged(ResourceBase<ContentsDto> response)
            {
                // Null emissions are ignored, so the mediator keeps its previous value.
                if (response != null)
                {
                    if (response.isFinal())
                    {
                        // Once a final response arrives the source is detached, so later emissions
                        // of wsCall no longer reach this observer.
                        result.removeSource(wsCall);

                        // Data is available
                        if (response.isSuccess() && (response.getData() != null))
                        {
                            List<ContentLight> listContents = response.getData().getContents();
                            // A success whose content list is null or empty becomes
                            // ResourceNoData, so observers get ResourceSuccess only with at least
                            // one item.
                            ResourceBase<List<ContentLight>> resource = (listContents != null && !listContents.isEmpty() ? new ResourceSuccess<>(listContents) : new ResourceNoData<List<ContentLight>>());

                            result.postValue(resource);
                        }
                        // Network error
                        else if (response.isNetworkError())
                        {
                            result.postValue(new ResourceNetworkError<List<ContentLight>>());
                        }
                        // No data available
                        else if (response.isNoData() || response.isSuccess())
                        {
                            // Also reached by a success whose DTO is null, since the first branch
                            // skips that case.
                            result.postValue(new ResourceNoData<List<ContentLight>>());
                        }
                        // Error when retrieving the response
                        else
                        {
                            // Any other final response is read as a ResourceError, and its message
                            // and return code are copied into an error of the list type.
                            ResourceError wsError = (ResourceError) response;

                            result.postValue(new ResourceError<List<ContentLight>>(wsError.message, wsError.returnCode));
                        }
                    }
                    else
                    {
                        // Non-final responses are reported as loading. postValue delivers on the
                        // main thread, so several posts made before it runs may be merged into the
                        // last one.
                        result.postValue(new ResourceLoading<List<ContentLight>>());
                    }
                }
            }
        });

        return result;
    }

    //endregion
}
