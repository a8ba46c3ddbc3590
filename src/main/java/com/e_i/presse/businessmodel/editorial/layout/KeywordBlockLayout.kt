/*
 * Layout of a keyword block; equality uses its relative url and item count, not its title or block
 * type.
 */
package com.e_i.presse.businessmodel.editorial.layout

class KeywordBlockLayout(title: String?, val relativeUrl: String, val numberOfItems: Int, var blockType: BlockType) : BlockLayoutBase(title) {

    override fun equals(other: Any?): Boolean {
        return if (other is KeywordBlockLayout) {
            relativeUrl == other.relativeUrl && numberOfItems == other.numberOfItems
        } else {
            super.equals(other)
        }
    }

    companion object {
        const val serialVersionUID = -563512417107309855L
    }
}
