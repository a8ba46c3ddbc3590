/*
 * Serves rating-prompt logic by counting recorded app launches since a cutoff date, fetching a
 * rating campaign remotely by id, and keeping the last campaign in preferences storage. Launch
 * dates are written on the disk I/O executor, while the other calls go straight to their DAO,
 * storage or webservice.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.database.LaunchDateDao;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.storage.preferences.RateCampaignStorage;
import com.e_i.presse.webservice.rate.RateWebservice;

import java.util.Date;

public class RateRepository extends RepositoryBase {

    private LaunchDateDao launchDateDao;
    private RateCampaignStorage rateCampaignStorage;

    public RateRepository(AppExecutors appExecutors, LaunchDateDao launchDateDao, RateCampaignStorage rateCampaignStorage) {
        super(appExecutors);

        this.launchDateDao = launchDateDao;
        this.rateCampaignStorage = rateCampaignStorage;
    }

    /**
     * The date is passed straight to the DAO, so the caller chooses the cutoff, whatever the
     * parameter name says.
     */
    public LiveData<Integer> getNumberOfLaunch(Date twoWeeksAgo) {
        return launchDateDao.getNumberOfLaunchSinceTwoWeeksAgo(twoWeeksAgo);
    }

    public LiveData<ResourceBase<RateCampaign>> getRatingCampaign(String id) {
        return startWebService(new RateWebservice(id));
    }

    public RateCampaign loadLastCampaign()
    {
        return rateCampaignStorage.loadFromStorageSynchronized();
    }

    public void saveCampaign(RateCampaign campaign)
    {
        rateCampaignStorage.saveToStorage(campaign);
    }

    /**
     * The insert runs on appExecutors.diskIO, so the calling thread never does the database write.
     * The method returns before the insert finishes, so a launch count read right after may not
     * include it yet. twoWeeksAgo is forwarded to the DAO together with the entity.
     */
    public void saveLaunchDate(final LaunchDateEntity launchDateEntity, final Date twoWeeksAgo){

        appExecutors.diskIO.execute(new Runnable() {
            @Override
            public void run() {
                launchDateDao.insertNewLaunchDate(launchDateEntity, twoWeeksAgo);
            }
        });
    }
}
