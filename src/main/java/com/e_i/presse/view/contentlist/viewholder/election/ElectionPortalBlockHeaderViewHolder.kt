/*
 * Header row for election portal blocks: the base class binds the title first, and then this class
 * forces a dark title color and an alternate background on the whole row.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.BlockHeaderViewHolderBase

class ElectionPortalBlockHeaderViewHolder(view: View, listener: BlockHeaderViewHolderBase.Listener) :
    BlockHeaderViewHolderBase<BlockHeaderViewHolderBase.Listener>(view, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: BlockHeaderViewHolderBase.Listener): ElectionPortalBlockHeaderViewHolder {
            return ElectionPortalBlockHeaderViewHolder(
                ViewUtils.inflateView(parent, R.layout.election_portal_block_header_layout),
                listener)
        }
    }

    /**
     * Points the base class at the title TextView in this layout.
     */
    override fun getTextViewId(): Int  = R.id.block_title_textview

    override fun bind(titleString: String?, type: BlockType?) {
        // The colors are set after super.bind so they override anything the base class applied.
        super.bind(titleString, type)

        title.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_alpha_87))
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.background_alt))
    }
}
