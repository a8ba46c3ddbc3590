package com.e_i.presse.storage.database;

import androidx.room.TypeConverter;

import java.util.Date;

class DatabaseConverters {
    public DatabaseConverters() {}

    /**
     * Converts a timestamp in milliseconds to a date.
     */
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Null maps to null in both directions, so nullable date columns round-trip unchanged.
        return value == null ? null : new Date(value);
    }

    /**
     * Converts a date to a timestamp in milliseconds.
     */
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
