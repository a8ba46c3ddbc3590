/*
 * Loads up to fifty live-news contents from ContentRepository and exposes them as a day-grouped
 * item list plus a stream of load-state events. refreshInternal attaches one repository request at
 * a time to the content LiveData, guarded by the sync lock and isRefreshing. On the final result
 * it converts the contents, keeps the analytics data and records the timeline date.
 * refreshContents adds a fifteen-minute cache keyed on lastRefresh, the constructor starts the
 * first fetch, and Factory builds the instance from the application's repositories.
 */
package com.e_i.presse.view.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.TimelineRepository;
import com.e_i.presse.repository.content.ContentListDto;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class TimelineFragmentViewModel extends ViewModel {

    private static final int NUMBER_OF_CONTENTS = 50;
    private static final int CACHE_IN_MINUTES = 15;
    /**
     * Time of the last successful fetch; it is null before any success or after a failure, which
     * makes the next refreshContents call fetch.
     */
    private Date lastRefresh;

    private final ContentRepository contentRepository;
    private final TimelineRepository timelineRepository;

    private boolean isRefreshing = false;
    private final Object sync = new Object();
    private final MediatorLiveData<List<ItemBase>> contentLiveData;
    private final MutableLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private AnalyticsDimensions dimensions = null;
    private PianoAnalyticProperties pianoAnalyticProperties = null;



    /**
     * Sorts the given list in place, newest first, then walks it and inserts a TimelineHeader
     * before the first item of each new calendar day; the first day gets no header, and null or
     * empty input gives an empty list. For items at Mon 10:00, Mon 09:00 and Sun 20:00, the result
     * is article, article, header dated Sun 20:00, article.
     */
    private List<ItemBase> convertToItems(List<ContentLight> inputData) {
        List<ItemBase> ret = new ArrayList<>();
        if (inputData != null && inputData.size() > 0) {
            Collections.sort(inputData, new Comparator<ContentLight>() {
                @Override
                public int compare(ContentLight o1, ContentLight o2) {
                    Date d1 = o1.getPublicationDate() != null ? o1.getPublicationDate() : o1.getDate();
                    Date d2 = o2.getPublicationDate() != null ? o2.getPublicationDate() : o2.getDate();
                    // The arguments are reversed so that later dates sort first.
                    return d2.compareTo(d1);
                }
            });

            Date dateLast = null;
            for (ContentLight c : inputData) {
                Date date = c.getPublicationDate() != null ? c.getPublicationDate() : c.getDate();

                if (dateLast != null && !DateExtensionKt._isSameDay(dateLast, date)) {
                    ret.add(new TimelineHeader(date));
                }

                ret.add(new ContentItem(c));
                dateLast = date;
            }
        }
        return ret;
    }

    private void refreshInternal() {
        synchronized (sync) {
            // A call made while a request is in flight does nothing, so at most one repository
            // source is attached to contentLiveData at a time.
            if(!isRefreshing) {
                isRefreshing = true;

                final LiveData<ResourceBase<ContentListDto>> liveData = this.contentRepository.getContents(getKeyword(), NUMBER_OF_CONTENTS);
                this.contentLiveData.addSource(liveData, new Observer<ResourceBase<ContentListDto>>() {
                    @Override
                    public void onChanged(@Nullable ResourceBase<ContentListDto> contentListDtoResource) {
                        if(contentListDtoResource != null)
                        {
                            // Non-final resources skip this block and are only forwarded as
                            // load-state events below.
                            if(contentListDtoResource.isFinal())
                            {
                                // The source is detached on the final result so later emissions of
                                // this request no longer reach the list.
                                contentLiveData.removeSource(liveData);

                                if (contentListDtoResource.isSuccess()) {
                                    lastRefresh = new Date();
                                    if (contentListDtoResource.getData() != null && contentListDtoResource.getData().contents.size() > 0) {
                                        contentLiveData.postValue(convertToItems(contentListDtoResource.getData().contents));
                                        // The dimensions and Piano properties kept here are what
                                        // tagScreenView sends.
                                        dimensions = contentListDtoResource.getData().dimensions;
                                        pianoAnalyticProperties = contentListDtoResource.getData().pianoAnalyticProperties;



                                        saveTimelineDate(new Date());
                                    } else {
                                        // An empty success is reported as a NoData event and
                                        // returns early, so the success resource itself is not
                                        // posted after it.
                                        initialLoadStateLiveData.postValue(new Event<ResourceBase>(new ResourceNoData<ContentListDto>()));
                                        isRefreshing = false;
                                        return;
                                    }


                                } else {
                                    lastRefresh = null; //On forcera ainsi le rafraichissement au prochain appel
                                }
                                isRefreshing = false;
                            }


                            initialLoadStateLiveData.postValue(new Event<ResourceBase>(contentListDtoResource));
                        }
                    }
                });
            }
        }
    }

    public boolean refreshContents(boolean force)
    {
        // Example: after a success at 10:00, calls at 10:15 return false and a call at 10:16
        // refreshes. The result is true whenever refreshInternal is called, even when a fetch
        // already in progress makes that call do nothing.
        if(force || lastRefresh == null || new Date().after(DateExtensionKt._addMinutes(lastRefresh, CACHE_IN_MINUTES)))
        {
            refreshInternal();
            return true;
        }
        return false;
    }

    public void tagScreenView() {
        Event<ResourceBase> event = getInitialLoadState().getValue();
        // Tags only when the latest load-state event holds a successful resource.
        if(event != null && (event.peekContent() != null && event.peekContent().isSuccess()))
        {
            AnalyticsHelper.tagTimelineScreen(getKeyword(), pianoAnalyticProperties, dimensions );
        }
    }

    private TimelineFragmentViewModel(final ContentRepository contentRepository, final TimelineRepository timelineRepository) {
        this.contentRepository = contentRepository;
        this.timelineRepository = timelineRepository;
        contentLiveData = new MediatorLiveData<>();
        initialLoadStateLiveData = new MutableLiveData<>();

        // The first fetch starts as soon as the view model is built, before any caller asks for
        // it.
        refreshInternal();

    }

    private String getKeyword() {
        return ApplicationData.getLiveNewsKeywordRelativeUrl();
    }

    private void saveTimelineDate(Date date)
    {
        timelineRepository.saveTimelineDate(date);
    }

    public LiveData<List<ItemBase>> getContents() {
        return contentLiveData;
    }


    public LiveData<Event<ResourceBase>> getInitialLoadState() {
        return initialLoadStateLiveData;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ContentRepository contentRepository;
        private final TimelineRepository timelineRepository;

        public Factory(@NonNull BaseApplication application) {
            this.contentRepository = application.getContentRepository();
            this.timelineRepository = application.getTimelineRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Any requested class yields a TimelineFragmentViewModel built with the repositories
            // taken from the application.
            return (T) new TimelineFragmentViewModel(contentRepository, timelineRepository);
        }
    }
}
