/*
 * Footer row for election portal blocks that inflates the view-more layout; bind ignores the block
 * type, so every footer looks the same.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.BlockFooterViewHolder

class ElectionPortalBlockFooterViewHolder(view: View) : BlockFooterViewHolder(view) {

    companion object {
        fun newInstance(parent: ViewGroup): ElectionPortalBlockFooterViewHolder {
            return ElectionPortalBlockFooterViewHolder(
                ViewUtils.inflateView(parent, R.layout.election_portal_view_more_layout)
            )
        }
    }

    /**
     * Empty override: nothing in this layout depends on the block type.
     */
    override fun bind(type: BlockType?) { }
}
