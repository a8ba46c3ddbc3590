/*
 * Describes a city as a serializable value that Room can store, holding name, postal codes,
 * coordinates, keywords and an embedded area.
 */
package com.e_i.presse.businessmodel.location

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.TypeConverters

import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.storage.database.DataCodeConverters
import com.e_i.presse.storage.database.KeywordsConverters

import java.io.Serializable

/**
 * Room stores each list in a single column through its named converter, and writes the embedded
 * area's fields into the same row as the city.
 */
class City(
    @ColumnInfo(name = "city_name") @JvmField val name: String,
    @ColumnInfo(name = "city_code") @TypeConverters(DataCodeConverters::class) @JvmField val postalListCodes: List<String>,
    @ColumnInfo(name = "latitude") @JvmField val latitude: Double,
    @ColumnInfo(name = "longitude") @JvmField val longitude: Double,
    @ColumnInfo(name = "keywords") @TypeConverters(KeywordsConverters::class) @JvmField val keywordList: List<Keyword>,
    @Embedded @JvmField val area: Area
) :
    Serializable {
    /**
     * Two cities are equal when their names match, whatever their codes, coordinates or area; any
     * other object falls back to reference equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other is City) {
            return name == other.name
        }
        return super.equals(other)
    }

    companion object {
        private const val serialVersionUID = -4123634463034664791L
    }
}
