/*
 * Ways a menu folder can be shown, each tied to a fixed integer code.
 */
package com.e_i.presse.businessmodel.menu

enum class FolderDisplayType(val i: Int) {
    FOLD(0),    //Pliable

    SCROLL(1),    //Déroulant

    MATRIX(2)    //Matrice
}
