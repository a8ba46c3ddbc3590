/*
 * Gson target for the web menu payload: "items" fills menu and "nbItems" fills numberOfItems,
 * which stays 0 when absent.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.google.gson.annotations.SerializedName

class WebMenuDto {
    @SerializedName("items")
    var menu: List<WebMenuGroup>? = null

    @SerializedName("nbItems")
    var numberOfItems: Int = 0
}
