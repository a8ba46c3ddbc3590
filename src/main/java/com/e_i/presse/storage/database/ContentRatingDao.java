package com.e_i.presse.storage.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.e_i.presse.storage.database.entity.ContentRatingEntity;

import java.util.Date;

@Dao
public abstract class ContentRatingDao {

    @Query("SELECT * FROM rating WHERE content_key = :contentKey")
    public abstract LiveData<ContentRatingEntity> getRatingForContent(String contentKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void save(ContentRatingEntity contentRating);

    /**
     * Dates are compared as millisecond timestamps with a strict <, so a rating dated exactly at
     * date is kept.
     */
    @Query("DELETE FROM rating WHERE date < :date")
    public abstract void deleteAllRatingsPriorToDate(Date date);

    /**
     * Inserts new content rating into the database.
     * Before inserting it purges old content ratings.
     * @param contentRating the new content rating.
     * @param purgeDate ratings dated before this are deleted.
     */
    @Transaction
    public void insertNewRating(ContentRatingEntity contentRating, Date purgeDate) {
        // The purge runs before the save. A new rating dated before purgeDate therefore still
        // survives this call.
        deleteAllRatingsPriorToDate(purgeDate);
        save(contentRating);
    }
}
