/*
 * Serializable web menu item with a title, URL and style, nesting child items to form a tree.
 */
package com.e_i.presse.businessmodel.menu

import java.io.Serializable

class WebMenu(

        val title: String,

        val url: String,

        val style: String = "",

        val subMenuList: MutableList<WebMenu>? = null

) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -5496583954010206120
    }
}
