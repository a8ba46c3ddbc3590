/*
 * One edition in an editions folder, using its keyword as its tag url; it can be turned into a
 * list-content entry.
 */
package com.e_i.presse.businessmodel.menu

import java.util.Date

class MenuEdition(
    val title: String, val subTitle: String?,
    val keyword: String, val image: String?, val code: String, val key: String, val startDate: Date?,
    val endDate: Date?
) {
    /**
     * MenuEdition does not extend MenuBase, so it builds its own tag information from its title.
     */
    val tagInformation : MenuBase.MenuTagInformation = MenuBase.MenuTagInformation(title)

    init {
        this.tagInformation.url = keyword
    }

    fun convertToMenuListContent(): MenuListContent {
        return MenuListContent("", title, null, null, keyword)
    }
}
