package com.e_i.presse.storage.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.e_i.presse.storage.database.entity.AreaEntity;
import com.e_i.presse.storage.database.entity.CityEntity;
import com.e_i.presse.storage.database.entity.ContentRatingEntity;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

/**
 * Base database managed by Room.
 * <p>
 * Do not forget to increment version and write migration in case schema evolves.
 */
@Database(entities = {ContentRatingEntity.class, CityEntity.class, SurveyVoteEntity.class, AreaEntity.class, LaunchDateEntity.class},
        version = 2, exportSchema = false)
@TypeConverters({DatabaseConverters.class, DataCodeConverters.class})
public abstract class BaseDatabase extends RoomDatabase {
    // Define abstract accessors for DAO:
    public abstract ContentRatingDao ratingDao();

    // Areas have no DAO of their own; the area table is read and written through this one.
    public abstract CityDao cityDao();

    public abstract SurveyVoteDao surveyVoteDao();

    // Each launch date is stored once, as the key of its own row.
    public abstract LaunchDateDao launchDateDao();

}
