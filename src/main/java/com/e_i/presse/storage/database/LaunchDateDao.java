/*
 * Room DAO over the launch_date table that records launches, counts the launches after a given
 * date as LiveData, and deletes older rows. insertNewLaunchDate runs the delete and then the
 * insert in one transaction, so the table keeps only rows at or after the caller's cutoff.
 */
package com.e_i.presse.storage.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.e_i.presse.storage.database.entity.LaunchDateEntity;

import java.util.Date;

@Dao
public abstract class LaunchDateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void save(LaunchDateEntity launchDate);

    @Query("SELECT COUNT(*) FROM launch_date WHERE date > :date")
    public abstract LiveData<Integer> getNumberOfLaunchSinceTwoWeeksAgo(Date date);

    @Query("DELETE FROM launch_date WHERE date < :date")
    public abstract void deleteAllRatingsPriorToDate(Date date);

    /**
     * The delete and the save commit together or roll back together.
     */
    @Transaction
    public void insertNewLaunchDate(LaunchDateEntity date, Date twoWeeksAgo){
        deleteAllRatingsPriorToDate(twoWeeksAgo);
        save(date);
    }
}
