package com.e_i.presse.view.menu.viewitem

internal enum class MenuDisplayType {
    REGULAR,
    ALT
}
