package com.e_i.presse.businessmodel.editorial.content

/**
 * A new state needs a value that no other state already uses.
 */
enum class ReadLaterState(val value: Int) {
    ADDED(0),
    DELETED(1);
}
/**
 * Important!!! integer values should not be changed!!!
 */
