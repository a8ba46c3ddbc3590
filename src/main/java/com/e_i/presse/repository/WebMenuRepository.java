/*
 * Fetches web menu groups from the server for two screens. For the customer area it asks for a
 * fixed list of menu codes on every call and turns the raw web service resource into a loading,
 * success or no-data state. For the election portal it uses NetworkBoundResource2 with a one-slot
 * in-memory cache: one menu group plus its code and fetch time. That cache is refreshed when the
 * code changes, when it is empty or once it is older than the cache duration.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.menu.WebMenuGroup;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource2;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.webservice.menu.WebMenuDto;
import com.e_i.presse.webservice.menu.WebMenuWebservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WebMenuRepository extends RepositoryBase {
    
    /**
     * Menu codes requested together for the customer area; the server returns one group per code
     * in the menu list.
     */
    private final List<String> menuCodes = Arrays.asList("ClientA1", "ClientA2", "ClientA3Ap", "ClientA4");
    
    /**
     * Cache lifetime for the election portal menu, added to lastUpdateTime with _addHours.
     */
    private final int CACHE_DURATION = 1;   // in hours
    /**
     * Shared cache state across getMenuForElectionPortal calls: one menu, the code it was fetched
     * for and when. Only saveCallResult writes them, and only on a successful response.
     */
    private Date lastUpdateTime = null;
    private WebMenuGroup currentElectionPortalMenu = null;
    private String currentElectionPortalMenuCode = null;
    
    
    public WebMenuRepository(AppExecutors appExecutors) {
        super(appExecutors);
    }
    
    /**
     * Get the Customer Area menu group.
     */
    public LiveData<ResourceBase<List<WebMenuGroup>>> getMenuForCustomerArea() {
        MediatorLiveData<ResourceBase<List<WebMenuGroup>>> result = new MediatorLiveData<>();
        // Every call starts a new request; no result is cached for the customer area.
        LiveData<ResourceBase<WebMenuDto>> webServiceData = startWebService(new WebMenuWebservice(menuCodes));
        result.addSource(webServiceData, resource -> {
            if (resource != null) {
                if (resource.isFinal()) {
                    // The source is dropped on the first final resource so later emissions from
                    // the same web service LiveData are ignored.
                    result.removeSource(webServiceData);
                    
                    if (resource.isFinal() && resource.getData() != null) {
                        result.postValue(new ResourceSuccess<>(resource.getData().getMenu()));
                    } else {
                        // A final resource with no data, failures included, is reported as no
                        // data, not as an error.
                        result.postValue(new ResourceNoData<>());
                    }
                    
                } else {
                    // Any non-final resource is shown as loading; null resources are skipped
                    // entirely.
                    result.postValue(new ResourceLoading<>());
                }
            }
        });
        
        return result;
    }
    
    /**
     * Get the election portal menu group and cache the result in memory.
     */
    public LiveData<ResourceBase<WebMenuGroup>> getMenuForElectionPortal(final String menuCode) {
        // The base class decides between the cache and the network through shouldFetch and stores
        // fetched data through saveCallResult.
        return new NetworkBoundResource2<WebMenuGroup, NetworkResponse<WebMenuGroup>>(appExecutors) {
            @Override
            @NonNull
            public LiveData<NetworkResponse<WebMenuGroup>> createCall() {
                MediatorLiveData<NetworkResponse<WebMenuGroup>> result = new MediatorLiveData<>();
                // Only the requested code is sent, so at most one group is expected back.
                LiveData<ResourceBase<WebMenuDto>> webServiceData = startWebService(new WebMenuWebservice(Collections.singletonList(menuCode)));
                result.addSource(webServiceData, resource -> {
                    if (resource != null && resource.isFinal()) {
                        result.removeSource(webServiceData);
                        
                        // Keeps only the first group; a missing or empty menu list gives a
                        // response wrapping null.
                        if (resource.isFinal() && resource.getData() != null && resource.getData().getMenu() != null && resource.getData().getMenu().size() > 0) {
                            result.postValue(new NetworkResponse<>(resource.getData().getMenu().get(0)));
                        } else {
                            result.postValue(new NetworkResponse<WebMenuGroup>((WebMenuGroup) null));
                        }
                    }
                });
                
                return result;
            }
            
            @Override
            @NonNull
            public LiveData<WebMenuGroup> loadFromDb() {
                // Wraps the in-memory cached menu, which may be null, as the local source in place
                // of a database.
                MutableLiveData<WebMenuGroup> data = new MediatorLiveData<>();
                data.setValue(currentElectionPortalMenu);
                return data;
            }
            
            @Override
            public void saveCallResult(@NonNull NetworkResponse<WebMenuGroup> item) {
                // Unsuccessful responses leave the previous cache and timestamp untouched.
                if (item.successful) {
                    currentElectionPortalMenu = item.result;
                    currentElectionPortalMenuCode = menuCode;
                    lastUpdateTime = new Date();
                }
            }
            
            @Override
            public boolean shouldFetch(@Nullable WebMenuGroup data) {
                // Fetches when nothing is cached, when the cached code differs from menuCode, or
                // when more than CACHE_DURATION hours have passed; with CACHE_DURATION of 1, a
                // menu cached at one moment is reused for the same code until one hour later.
                return currentElectionPortalMenu == null
                        || currentElectionPortalMenuCode == null
                        || !currentElectionPortalMenuCode.equals(menuCode)
                        || lastUpdateTime == null
                        || new Date().after(DateExtensionKt._addHours(lastUpdateTime, CACHE_DURATION));
            }
        }.asLiveData();
    }
    
}
