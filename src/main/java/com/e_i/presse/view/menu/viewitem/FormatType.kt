/*
 * Five content format kinds, declared as plain constants with no data.
 */
package com.e_i.presse.view.menu.viewitem

enum class FormatType {
    VIDEO,
    GALLERY,
    PODCAST,
    DESINFOX,
    LONG_FORMAT
}
