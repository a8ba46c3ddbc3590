/*
 * Gives a screen layout a key, title and url; equality compares only the key, ignoring title, url
 * and blocks.
 */
package com.e_i.presse.businessmodel.editorial.layout

open class ThemedScreenLayout(val key: String, val title: String, val url: String, blocks: List<BlockLayoutBase>) :
    ScreenLayout(blocks) {

    override fun equals(other: Any?): Boolean {
        if (other is ThemedScreenLayout) {
            return key == other.key
        }
        return super.equals(other)
    }

}
