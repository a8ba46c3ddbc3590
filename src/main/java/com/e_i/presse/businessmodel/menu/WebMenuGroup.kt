/*
 * Serializable group of web menu items, identified by a code string.
 */
package com.e_i.presse.businessmodel.menu

import java.io.Serializable

class WebMenuGroup(

        val code: String,

        val menuList: MutableList<WebMenu>


) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -7908203459787673145
    }
}
