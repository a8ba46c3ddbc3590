/*
 * Provides an election cell variant that inflates its own layout and shows no image. The image
 * hooks do nothing, both view ids are 0 and both text sizes are 0f. Only the default date and
 * title colors are chosen here.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder

class ElectionPortalDModelViewHolder private constructor(view: View, listener: ContentCellBaseViewHolder.Listener):
    ElectionViewHolderBase(view, listener) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: ContentCellBaseViewHolder.Listener) =
            ElectionPortalDModelViewHolder(ViewUtils.inflateView(parent, R.layout.election_portal_d_model_item_layout), listener)
    }

    /**
     * The base bind calls this hook before super.bind; this variant needs no layout adjustments,
     * so it does nothing.
     */
    override fun setViewChanges() {
    }

    override fun setImageViewDescription(imageViewDescription: String?) {

    }

    override fun setImageView(imageUrl: String?, historyState: HistoryState?) {

    }

    override fun getContentTypeImageViewId(): Int = 0
    override fun getImageViewId(): Int = 0

    override val defaultDateColorId get() = R.color.election_dark_blue
    override val defaultTitleColorId get() = R.color.black_alpha_87

    override val previewTextSize : Float get() = 0f
    override val titleTextSize : Float get() = 0f
}
