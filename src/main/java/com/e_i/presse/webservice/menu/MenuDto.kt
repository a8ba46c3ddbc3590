/*
 * Gson target for the menu payload: JSON "main" fills horizontalMenu and "additional" fills
 * mainMenu, and both stay null when absent.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.google.gson.annotations.SerializedName

class MenuDto {
    @SerializedName("main")
    var horizontalMenu: List<MenuBase>? = null

    @SerializedName("additional")
    var mainMenu: List<MenuBlock>? = null
}
