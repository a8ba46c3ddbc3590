/*
 * Pairs a keyword block layout with the light contents and links loaded for it.
 */
package com.e_i.presse.businessmodel.editorial.layout

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.ContentLight

class KeywordBlock(blockLayout: KeywordBlockLayout, val contents: List<ContentLight>, val links: List<ListLink>) : BlockBase<KeywordBlockLayout>(blockLayout) {
    companion object {
        const val serialVersionUID = 7069082593499610615L
    }
}
