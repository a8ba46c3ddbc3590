/*
 * Holds the parsed cities and areas together; by their declared types, both lists may contain null
 * entries.
 */
package com.e_i.presse.webservice.location

import com.e_i.presse.storage.database.entity.AreaEntity
import com.e_i.presse.storage.database.entity.CityEntity

class CityWithAreaDto(
    val cities: List<CityEntity?>,
    val areas: List<AreaEntity?>
)
