/*
 * Room entity for the area table, keyed by area code, with an indexed normalized copy of the name
 * kept for searching.
 */
package com.e_i.presse.storage.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.e_i.presse.core.extensions.StringExtensionKt;

@Entity(
		tableName = "area",
		indices = {
				@Index(value = {"search_name"}),
				@Index(value = {"area_code"}) })
public class AreaEntity {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "area_code")
    public final String areaCode;

    @ColumnInfo(name = "area_name")
    public final String areaName;

    @ColumnInfo(name = "search_name")
    public String searchName;

    public AreaEntity(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
        this.searchName = StringExtensionKt._normalize(areaName);
    }
}
