package com.e_i.presse.helpers.readlater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent;
import com.e_i.presse.businessmodel.editorial.content.ReadLaterState;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ReadLaterContentRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadLaterHelper {

    // 1 week
    private static final int PURGE_TIME = -7;

    private final ReadLaterContentRepository readLaterContentRepository;
    private final UserRepository userRepository;

    private final Map<String, ReadLaterContent> data;
    private final List<ReadLaterContent> temporaryStorage;
    private boolean wasInitialized = false;

    private final MutableLiveData<Integer> numberOfReadLater;
    private final MutableLiveData<Event<Boolean>> shouldRefresh;

    public ReadLaterHelper(ReadLaterContentRepository readLaterContentRepository,
                           UserRepository userRepository) {
        this.readLaterContentRepository = readLaterContentRepository;
        this.userRepository = userRepository;
        this.data = new HashMap<>();
        this.temporaryStorage = new ArrayList<>();
        numberOfReadLater = new MutableLiveData<>();

        shouldRefresh = new MutableLiveData<>();

        final LiveData<List<ReadLaterContent>> listLiveData = readLaterContentRepository.getReadLaterContents();
        listLiveData.observeForever(new Observer<List<ReadLaterContent>>() {
            @Override
            public void onChanged(@Nullable List<ReadLaterContent> readLaterContentList) {
                if (readLaterContentList != null) {
                    listLiveData.removeObserver(this);

                    int addedReadLaterContent = 0;
                    if (!readLaterContentList.isEmpty()) {
                        // Purge old data then add all elements to the hash map
                        Date purgeDate = DateExtensionKt._addDays(new Date(), PURGE_TIME);

                        for (ReadLaterContent readLaterContent : readLaterContentList) {
                            if (readLaterContent.getDate().after(purgeDate)) {
                                data.put(readLaterContent.getKey(), readLaterContent);
                                if (readLaterContent.getState() == ReadLaterState.ADDED) {
                                    addedReadLaterContent++;
                                }
                            } else {
                                if (readLaterContent.getState() == ReadLaterState.ADDED) {
                                    readLaterContent.setState(ReadLaterState.DELETED, new Date());
                                    data.put(readLaterContent.getKey(), readLaterContent);
                                }
                            }
                        }
                    }

                    numberOfReadLater.postValue(addedReadLaterContent);

                    wasInitialized = true;

                    if (!temporaryStorage.isEmpty()) {
                        for (ReadLaterContent readLaterContent : temporaryStorage) {
                            data.put(readLaterContent.getKey(), readLaterContent);
                        }
                    }

                    storeData();
                }
            }
        });
    }

    private int getNumberOfAddedElements() {
        int result = 0;
        for (ReadLaterContent readLaterContent : data.values()) {
            if (readLaterContent.getState() == ReadLaterState.ADDED) {
                result++;
            }
        }
        return result;
    }

    private LiveData<ResourceBase<List<ContentLight>>> getReadLaterContentListInternal() {
        List<String> contentKeyList = new ArrayList<>();

        List<ReadLaterContent> temp = new ArrayList<>(data.values());

        Collections.sort(temp, new Comparator<ReadLaterContent>() {
            @Override
            public int compare(ReadLaterContent o1, ReadLaterContent o2) {
                if (o1.getDate().after(o2.getDate())) {
                    return -1;
                } else if (o1.getDate().before(o2.getDate())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (ReadLaterContent readLaterContent : temp) {
            if (readLaterContent.getState() == ReadLaterState.ADDED) {
                contentKeyList.add(readLaterContent.getKey());
            }
        }

        return readLaterContentRepository.getReadLaterContentList(contentKeyList);
    }

    private LiveData<ResourceBase> synchronizeReadLaterContentsInternal() {

        final MediatorLiveData<ResourceBase> readLaterListLiveData = new MediatorLiveData<>();

        if (this.wasInitialized) {
            // Send all data for synchronisation
            final LiveData<ResourceBase<List<ReadLaterContent>>> liveData =
                    readLaterContentRepository.synchronizeReadLaterContentList(new ArrayList<>(this.data.values()));
            readLaterListLiveData.addSource(liveData, new Observer<ResourceBase<List<ReadLaterContent>>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<List<ReadLaterContent>> listResource) {

                    if (listResource != null) {
                        if (listResource.isFinal()) {
                            readLaterListLiveData.removeSource(liveData);

                            if (listResource.isSuccess() && listResource.getData() != null) {
                                // clear data and add all values
                                data.clear();

                                for (ReadLaterContent readLaterContent : listResource.getData()) {
                                    data.put(readLaterContent.getKey(), readLaterContent);
                                }

                                storeData();
                                numberOfReadLater.postValue(data.size());
                            }
                        }

                        readLaterListLiveData.postValue(listResource);
                    }
                }
            });
        }

        return readLaterListLiveData;
    }

    public void addOrRemoveContent(@NonNull ContentLight contentLight) {
        addOrRemoveContent(contentLight.getKey(), false);
    }

    public void addReadLaterContent(String contentKey) {
        if (!StringUtils.isEmpty(contentKey)) {
            addOrRemoveContent(contentKey, true);
        }
    }

    public void addOrRemoveContent(@NonNull ContentBase contentBase) {
        addOrRemoveContent(contentBase.getKey(), false);
    }

    public boolean contentAlreadyAddedInStorage(@NonNull ContentLight contentLight) {
        return contentAlreadyAddedInStorage(contentLight.getKey());
    }

    public boolean contentAlreadyAddedInStorage(@NonNull ContentBase contentBase) {
        return contentAlreadyAddedInStorage(contentBase.getKey());
    }

    private void addOrRemoveContent(String contentKey, boolean forceAdd) {

        if (!StringUtils.isEmpty(contentKey)) {
            ReadLaterContent readLaterContent;
            if (forceAdd || !contentAlreadyAddedInStorage(contentKey)) {
                // if contentKey doesn't exist in data, this is a new content
                // Else this is a "Supprimer" element
                readLaterContent = new ReadLaterContent(contentKey,
                        ReadLaterState.ADDED, new Date());

                shouldRefresh.postValue(new Event<>(!data.containsKey(contentKey)));
            } else {
                readLaterContent = new ReadLaterContent(contentKey,
                        ReadLaterState.DELETED, new Date());
            }

            if (wasInitialized) {
                if (readLaterContent.getState() == ReadLaterState.ADDED && data.size() >= 20) {
                    // get the older content and delete it.

                    Date minDate = new Date();
                    String removableKey = null;

                    int addedReadLaterContent = 0;
                    for (ReadLaterContent rltmp : data.values()) {
                        if (rltmp.getState() == ReadLaterState.ADDED) {
                            addedReadLaterContent++;

                            if (rltmp.getDate().before(minDate)) {
                                minDate = rltmp.getDate();
                                removableKey = rltmp.getKey();
                            }
                        }
                    }

                    if (addedReadLaterContent >= 20 && removableKey != null) {
                        // we can remove him directly without any synchronization
                        data.remove(removableKey);
                    }
                }

                // store content in map
                data.put(contentKey, readLaterContent);

                // store data through the repository
                storeData();

                if (userRepository.getCurrentUserValue() != null) {
                    synchronizeReadLaterContents();
                }

                numberOfReadLater.postValue(getNumberOfAddedElements());
            } else {
                // data is not yet loaded, must add it in temporary storage
                temporaryStorage.add(readLaterContent);
            }
        }
    }

    private boolean contentAlreadyAddedInStorage(String contentKey) {
        return !StringUtils.isEmpty(contentKey) && data.get(contentKey) != null &&
                data.get(contentKey).getState() == ReadLaterState.ADDED;
    }

    /**
     * Store data through the read later repository
     */
    private void storeData() {
        readLaterContentRepository.setReadLaterContents(new ArrayList<>(data.values()));
    }

    public void emptyStorage() {
        data.clear();
        storeData();
        shouldRefresh.postValue(new Event<>(Boolean.TRUE));
        numberOfReadLater.postValue(0);
    }

    public LiveData<Integer> getNumberOfReadLaterContents() {
        return this.numberOfReadLater;
    }

    public LiveData<Event<Boolean>> shouldRefreshList() {
        return shouldRefresh;
    }

    public LiveData<ResourceBase<List<ContentLight>>> getReadLaterContentList() {
        final MediatorLiveData<ResourceBase<List<ContentLight>>> readLaterListLiveData = new MediatorLiveData<>();
        final Runnable getReadLaterContentList = new Runnable() {
            @Override
            public void run() {
                final LiveData<ResourceBase<List<ContentLight>>> listLiveData = getReadLaterContentListInternal();
                readLaterListLiveData.addSource(listLiveData, new Observer<ResourceBase<List<ContentLight>>>() {
                    @Override
                    public void onChanged(@Nullable ResourceBase<List<ContentLight>> listResource) {
                        if (listResource != null) {
                            if (listResource.isFinal()) {
                                readLaterListLiveData.removeSource(listLiveData);
                            }
                            readLaterListLiveData.postValue(listResource);
                        }
                    }
                });
            }
        };

        if (userRepository.getCurrentUserValue() != null && wasInitialized) {
            // user is connected, try to synchronise data.
            final LiveData<ResourceBase> liveData = synchronizeReadLaterContentsInternal();
            readLaterListLiveData.addSource(liveData, new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resource) {
                    if (resource != null && resource.isFinal()) {
                        readLaterListLiveData.removeSource(liveData);

                        getReadLaterContentList.run();
                    }
                }
            });
        } else {
            // user is not connected or data is not yet loaded, skip synchronisation
            getReadLaterContentList.run();
        }

        return readLaterListLiveData;
    }

    public void synchronizeReadLaterContents() {
        if (this.wasInitialized) {
            final LiveData<ResourceBase> liveData = synchronizeReadLaterContentsInternal();
            liveData.observeForever(new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase listResource) {

                    if (listResource != null) {
                        if (listResource.isFinal()) {
                            liveData.removeObserver(this);
                        }
                    }
                }
            });
        }
    }
}
