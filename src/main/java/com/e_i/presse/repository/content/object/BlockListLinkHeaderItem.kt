/*
 * A link header row that also carries a block type and a tracking string; it extends
 * ListLinkHeaderItem's equality and hash.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.BlockType

class BlockListLinkHeaderItem(
    links: List<ListLink>,
    val blockType: BlockType,
    val trackingDetail: String = "1"
) : ListLinkHeaderItem(links) {
    companion object {
        /**
         * Block positions are 1-based here: blockIndex 0 with title "Une" gives "1 :: Une".
         */
        fun getTrackingDetail(blockIndex: Int, layout: BlockLayoutBase) =
            "${1 + blockIndex} :: ${layout.title}"
    }

    /**
     * Two such headers are equal only when type, tracking detail and links all match.
     */
    override fun equals(other: Any?) = when (other) {
        is BlockListLinkHeaderItem -> blockType == other.blockType
                && trackingDetail == other.trackingDetail
                && super.equals(other)
        else -> super.equals(other)
    }

    override fun hashCode() =
        super.hashCode() * 31 + blockType.hashCode() + trackingDetail.hashCode()
}
