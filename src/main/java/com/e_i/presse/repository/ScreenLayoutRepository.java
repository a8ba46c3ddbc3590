/*
 * Manages screen layouts: the front-page list, the selected front page, and the user's custom page
 * with its update date, each kept in its own preferences storage. Front pages go through
 * NetworkBoundResource2, which serves stored data and refetches when the in-memory timestamp is
 * unset or more than five minutes old. Keyword blocks of a custom page are refreshed by joining
 * their relative URLs with semicolons and making one keyword webservice call, whose outcome is
 * mapped onto a ScreenLayout resource. Saving a custom page with save set to true also clears the
 * stored update date.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource2;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.storage.preferences.FrontPagesStorage;
import com.e_i.presse.storage.preferences.SelectedFrontPageStorage;
import com.e_i.presse.storage.preferences.UserCustomPageStorage;
import com.e_i.presse.storage.preferences.UserCustomPageUpdateDateStorage;
import com.e_i.presse.webservice.editorial.layout.FrontPageLayoutsWebservice;
import com.e_i.presse.webservice.editorial.layout.KeywordBlockLayoutWebservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenLayoutRepository extends RepositoryBase {

    /**
     * Held in memory only and starts as null, so the first getFrontPages on a new instance always
     * fetches, even when storage already holds pages.
     */
    private Date frontPagesLastUpdateTime = null;
    /**
     * Added to frontPagesLastUpdateTime in shouldFetch to get the moment the stored pages go
     * stale.
     */
    private static final int CACHE_IN_MINUTES = 5;

    private final FrontPagesStorage frontPagesStorage;
    private final SelectedFrontPageStorage selectedFrontPageStorage;
    private final UserCustomPageStorage userCustomPageStorage;
    private final UserCustomPageUpdateDateStorage userCustomPageUpdateDateStorage;
    /**
     * Receives the same executors instance passed to the base constructor and is handed to
     * NetworkBoundResource2.
     */
    private final AppExecutors appExecutors;

    public ScreenLayoutRepository(AppExecutors appExecutors,
                                   FrontPagesStorage frontPagesStorage,
                                   SelectedFrontPageStorage selectedFrontPageStorage,
                                   UserCustomPageStorage userCustomPageStorage,
                                  UserCustomPageUpdateDateStorage userCustomPageUpdateDateStorage)
    {
        super(appExecutors);
        this.appExecutors = appExecutors;
        this.frontPagesStorage = frontPagesStorage;
        this.selectedFrontPageStorage = selectedFrontPageStorage;
        this.userCustomPageStorage = userCustomPageStorage;
        this.userCustomPageUpdateDateStorage = userCustomPageUpdateDateStorage;
    }

    /**
     * load front pages from webservice
     */
    public LiveData<ResourceBase<List<FrontPageLayout>>> getFrontPages(final boolean isUserAuthenticated)
    {
        // The anonymous overrides tell NetworkBoundResource2 how to fetch, when to fetch, how to
        // save and how to read stored pages. asLiveData exposes the combined resource stream.
        return new NetworkBoundResource2<List<FrontPageLayout>, NetworkResponse<List<FrontPageLayout>>>(appExecutors)
        {

            @NonNull
            @Override
            public LiveData<NetworkResponse<List<FrontPageLayout>>> createCall() {

                MediatorLiveData<NetworkResponse<List<FrontPageLayout>>> mediatorLiveData = new MediatorLiveData<>();

                LiveData<ResourceBase<List<FrontPageLayout>>> getFrontPagesService = startWebService(new FrontPageLayoutsWebservice());
                // Intermediate resources are ignored. On the first final resource the source is
                // detached so nothing later is forwarded, and the ResourceBase becomes a
                // NetworkResponse: the list on success with data, otherwise a response wrapping an
                // exception.
                mediatorLiveData.addSource(getFrontPagesService, resource -> {

                    if (resource.isFinal())
                    {
                        mediatorLiveData.removeSource(getFrontPagesService);
                        if (resource.isSuccess() && resource.getData() != null)
                        {
                            mediatorLiveData.postValue(new NetworkResponse<>(resource.getData()));

                        }
                        else
                            mediatorLiveData.postValue(new NetworkResponse<>(new Exception("data is null")));
                    }
                });
                return mediatorLiveData;
            }

            @Override
            public void saveCallResult(@NonNull NetworkResponse<List<FrontPageLayout>> item) {

                // Only a successful, non-empty list is stored and stamps the time. An empty list
                // or a failure leaves storage and the timestamp unchanged, so the next call
                // fetches again.
                if (item.successful && item.result!=null && !item.result.isEmpty())
                {
                    frontPagesLastUpdateTime = new Date();
                    frontPagesStorage.saveToStorage(item.result);
                }

            }

            @Override
            public boolean shouldFetch(@Nullable List<FrontPageLayout> data) {
                // The decision depends only on the timestamp, not on the stored data. Example:
                // last update at 10:00 gives a limit of 10:05, so a call at 10:04 serves stored
                // pages without fetching and a call at 10:06 refetches.
                return frontPagesLastUpdateTime == null || new Date().after(DateExtensionKt._addMinutes(frontPagesLastUpdateTime, CACHE_IN_MINUTES));
            }

            @NonNull
            @Override
            public LiveData<List<FrontPageLayout>> loadFromDb() {
                return frontPagesStorage.loadFromStorage();
            }

        }.asLiveData();
    }

    public void setSelectedFrontPage(FrontPageLayout layout)
    {
        selectedFrontPageStorage.saveToStorage(layout);
    }

    public LiveData<FrontPageLayout> getSelectedFrontPage()
    {
        return selectedFrontPageStorage.loadFromStorage();
    }

    public FrontPageLayout getSelectedFrontPageValue()
    {
        return selectedFrontPageStorage.loadFromStorageSynchronized();
    }

    public void setUserCustomPage(ScreenLayout layout)
    {
        // Delegates with save set to true, so the stored update date is cleared as well.
        setUserCustomPage(layout, true);
    }

    public void setUserCustomPageUpdateDate(Date date)
    {
        userCustomPageUpdateDateStorage.saveToStorage(date);
    }

    /**
     * Keyword block URLs are gathered first. When StringUtils.isEmpty treats the gathered string
     * as empty, no source is added and the returned LiveData never emits.
     */
    public LiveData<ResourceBase<ScreenLayout>> updateUserCustomPageKeywords(ScreenLayout layout)
    {
        MediatorLiveData<ResourceBase<ScreenLayout>> result = new MediatorLiveData<>();

        String keywordsIds = this.getBlocksUrlToBeUpdated(layout);

        if (!StringUtils.isEmpty(keywordsIds))
        {
            LiveData<ResourceBase<List<KeywordBlockLayout>>> keywords = startWebService(new KeywordBlockLayoutWebservice(keywordsIds));
            result.addSource(keywords, new Observer<ResourceBase<List<KeywordBlockLayout>>>() {
                @Override
                public void onChanged(ResourceBase<List<KeywordBlockLayout>> listResourceBase) {
                    // Non-final resources become ResourceLoading. A final success wraps the
                    // returned keyword blocks, or an empty list when data is null, in a new
                    // ScreenLayout. No-data and network errors keep their kind, and any other
                    // final resource is cast to ResourceError so its message and return code can
                    // be copied. The source stays attached, so later emissions are still
                    // forwarded.
                    if (listResourceBase != null)
                    {
                        if (listResourceBase.isFinal())
                        {
                            if (listResourceBase.isSuccess())
                                result.postValue(new ResourceSuccess<>(new ScreenLayout(listResourceBase.getData()!=null ? new ArrayList<>(listResourceBase.getData()) : new ArrayList<>())));
                            else if (listResourceBase.isNoData())
                                result.postValue(new ResourceNoData<>());
                            else if (listResourceBase.isNetworkError())
                                result.postValue(new ResourceNetworkError<>());
                            else
                                result.postValue(new ResourceError<>(((ResourceError) listResourceBase).message, ((ResourceError) listResourceBase).returnCode));
                        }
                        else
                            result.postValue(new ResourceLoading<>());

                    }
                }
            });
        }
        return result;
    }

    /**
     * Always writes the layout. When save is true it also saves null as the update date, which
     * clears it.
     */
    public void setUserCustomPage(ScreenLayout layout, boolean save)
    {
        userCustomPageStorage.saveToStorage(layout);
        if (save)
            userCustomPageUpdateDateStorage.saveToStorage(null);
    }

    public LiveData<ScreenLayout> getUserCustomPage()
    {
        return userCustomPageStorage.loadFromStorage();
    }

    public ScreenLayout getUserCustomPageValue()
    {
        return userCustomPageStorage.loadFromStorageSynchronized();
    }

    public Date getUserCustomPageUpdateDateValue()
    {
        return userCustomPageUpdateDateStorage.loadFromStorageSynchronized();
    }

    /**
     * Joins the relative URLs of keyword blocks with semicolons, in block order. A null layout or
     * one without blocks gives null, and a layout with blocks but none of keyword type gives an
     * empty string.
     */
    private String getBlocksUrlToBeUpdated(ScreenLayout layout)
    {
        if (layout== null || layout.getBlocks().isEmpty())
            return null;

        StringBuilder builder = new StringBuilder();

        int lenght = layout.getBlocks().size();

        for (int i = 0; i < lenght; i++)
        {
            BlockLayoutBase blockLayout = layout.getBlocks().get(i);

            if (blockLayout instanceof KeywordBlockLayout)
            {
                builder.append(((KeywordBlockLayout)blockLayout).getRelativeUrl());

                // The separator test uses the index among all blocks, not among keyword blocks.
                // Example: blocks [K1, K2, Other] give "url1;url2;" because K2 is not the last
                // block, while blocks [Other, K1] give "url1".
                if (i != lenght -1)
                    builder.append(";");
            }
        }

        return builder.toString();
    }
}
