/*
 * Header item holding an optional User and an in-app promotion flag; two headers match only when
 * the users are equal, both null included, and the flags agree.
 */
package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.User

internal class MenuHeaderItem(val user: User?, val shouldPromoteInApp: Boolean) : MenuItemBase(MenuDisplayType.REGULAR) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuHeaderItem) {
            (user != null && user == item.user || this.user == item.user) && shouldPromoteInApp == item.shouldPromoteInApp
        } else {
            super.areContentsTheSame(item)
        }
    }
}
