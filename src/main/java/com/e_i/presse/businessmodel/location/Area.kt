package com.e_i.presse.businessmodel.location

import androidx.room.ColumnInfo
import java.io.Serializable

/**
 * A geographical area grouping cities.
 */
class Area(
    @ColumnInfo(name = "area_code") @JvmField val code: String,
    @ColumnInfo(name = "area_name") @JvmField val name: String
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
