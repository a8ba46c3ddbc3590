/*
 * Kinds of block, each with an integer code; DEFAULT is zero.
 */
package com.e_i.presse.businessmodel.editorial.layout

enum class BlockType(val value: Int) {
    GALLERY(1),
    MAGAZINE(2),
    DEFAULT(0),
    ELECTION_TIMELINE(3)
}
