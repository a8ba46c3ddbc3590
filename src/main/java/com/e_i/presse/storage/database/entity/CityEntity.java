/*
 * Room entity for the city table, with a generated id, an indexed normalized name for searching,
 * and list fields packed into single columns by type converters.
 */
package com.e_i.presse.storage.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.core.extensions.StringExtensionKt;
import com.e_i.presse.storage.database.DataCodeConverters;
import com.e_i.presse.storage.database.KeywordsConverters;

import java.util.List;

@Entity(
        tableName = "city",
        indices = {
                @Index(value = {"search_name"}),
                @Index(value = {"city_code"}),
                @Index(value = {"id_code_area"}) })
public class CityEntity {

    // Zero before insert, so Room generates the key; the constructor leaves it unset and Room
    // fills it when reading rows back.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id = 0;

    @ColumnInfo(name = "city_name")
    public String cityName;

    @ColumnInfo(name = "city_code")
    @TypeConverters(DataCodeConverters.class)
    public List<String> cityListCodes;

    @ColumnInfo(name = "id_code_area")
    public String idAreaCode;

    @ColumnInfo(name = "search_name")
    public String searchName;

    @ColumnInfo(name = "latitude")
    public Double latitude;

    @ColumnInfo(name = "longitude")
    public Double longitude;

    @ColumnInfo(name = "keywords")
    @TypeConverters(KeywordsConverters.class)
    public List<Keyword> keywordList;

    public CityEntity(String cityName, List<String> cityListCodes, String idAreaCode, Double latitude, Double longitude, List<Keyword> keywordList) {
        this.cityName = cityName;
        this.cityListCodes = cityListCodes;
        this.idAreaCode = idAreaCode;
        this.searchName = StringExtensionKt._normalize(cityName);
        this.latitude = latitude;
        this.longitude = longitude;
        this.keywordList = keywordList;
    }
}
