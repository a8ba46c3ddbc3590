/*
 * Two menu depth levels, first and second, with no attached data.
 */
package com.e_i.presse.view.menu.viewitem

enum class MenuDisplayLevel {
    FIRST,
    SECOND
}
