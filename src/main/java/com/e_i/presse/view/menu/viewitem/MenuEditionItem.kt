/*
 * Describes one selectable edition in the menu. areContentsTheSame compares all six fields,
 * including the selected flag and the wrapped MenuEdition, so a change in selection counts as new
 * content.
 */
package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuEdition

internal class MenuEditionItem(val title: String, val subTitle: String?, val code: String, val imageUrl: String?, val selected: Boolean, val menuEdition: MenuEdition) {

    fun areContentsTheSame(item: MenuEditionItem): Boolean {
        return title == item.title && subTitle == item.subTitle && code == item.code && imageUrl == item.imageUrl && selected == item.selected && menuEdition == item.menuEdition
    }
}
