/*
 * Keeps the timeline display date in preferences storage, with a direct read and a save.
 */
package com.e_i.presse.repository;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.storage.preferences.TimelineStorage;

import java.util.Date;

public class TimelineRepository extends RepositoryBase {

    private TimelineStorage timelineStorage;

    public TimelineRepository(AppExecutors appExecutors, TimelineStorage timelineStorage)
    {
        super(appExecutors);
        this.timelineStorage = timelineStorage;
    }

    public Date getTimelineDisplayDate()
    {
        // Returns the stored date directly instead of through LiveData.
        return timelineStorage.loadFromStorageSynchronized();
    }

    public void saveTimelineDate(Date timelineDisplayDate) {
        timelineStorage.saveToStorage(timelineDisplayDate);
    }
}
