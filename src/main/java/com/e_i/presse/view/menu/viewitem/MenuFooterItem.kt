/*
 * Footer item holding an optional User; two footers match when their users are equal, including
 * when both are null.
 */
package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.User

internal class MenuFooterItem(val user: User?) : MenuItemBase(MenuDisplayType.REGULAR) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuFooterItem) {
            user != null && user == item.user || this.user == item.user
        } else {
            super.areContentsTheSame(item)
        }
    }
}
