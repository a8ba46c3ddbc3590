/*
 * Two display styles; ALT selects the alternate separator in MenuSeparatorViewHolder.
 */
package com.e_i.presse.view.menu.viewitem

enum class MenuDisplayType {
    REGULAR,
    ALT
}
