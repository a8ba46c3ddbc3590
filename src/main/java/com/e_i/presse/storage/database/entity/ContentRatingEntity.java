/*
 * Room entity storing one rating per content key with the date it was given; the key is the
 * primary key, so a second rating for the same content collides with the first.
 */
package com.e_i.presse.storage.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "rating")
public class ContentRatingEntity {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "content_key")
    public final String contentKey;

    @ColumnInfo(name = "rating")
    public final int rating;

    @ColumnInfo(name = "date")
    public final Date ratingDate;

    public ContentRatingEntity(@NonNull String contentKey, int rating, Date ratingDate) {
        this.contentKey = contentKey;
        this.rating = rating;
        this.ratingDate = ratingDate;
    }
}
