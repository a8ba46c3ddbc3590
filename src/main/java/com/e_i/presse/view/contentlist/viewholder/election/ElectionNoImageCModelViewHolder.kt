/*
 * Lays out an election article without an image for the C display model. Its title size depends
 * only on tablet versus phone. setViewChanges sets the title size and then picks the background,
 * type icon and separator from the content type; it sets no preview size or minimum height.
 * Preview color follows the same read and type rules as the A and B holder.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.repository.content.`object`.ElectionContentType
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder

class ElectionNoImageCModelViewHolder private constructor(
    itemView: View,
    listener: ContentCellBaseViewHolder.Listener
) : ElectionNoImageViewHolderBase(itemView, listener) {

    companion object {
        fun newInstance(
            parent: ViewGroup,
            listener: ContentCellBaseViewHolder.Listener
        ): ElectionNoImageCModelViewHolder {
            return ElectionNoImageCModelViewHolder(
                ViewUtils.inflateView(
                    parent,
                    R.layout.election_c_model_no_image_item_layout
                ),
                listener
            )
        }
    }

    /**
     * The dimension in pixels divided by scaledDensity gives a scaled-pixel value, which is how
     * setTextSize reads a bare float.
     */
    override val titleTextSize: Float
        get() = (if(isTablet)
            itemView.context.resources.getDimension(R.dimen.big_size_100)
        else
            itemView.context.resources.getDimension(R.dimen.normal_size_100)) / itemView.context.resources.displayMetrics.scaledDensity
    override val previewTextSize: Float
        get() = 0.0f

    override fun setPreviewTextView(previewText: String?, contentHistoryState: HistoryState?) {
        super.setPreviewTextView(previewText, contentHistoryState)
        // Read items keep the color set by the base call; only unread items are recolored.
        if (contentHistoryState != HistoryState.READ) {
            if (type != ElectionContentType.DEFAULT) {
                previewTextView?.setTextColor(getColor(R.color.invariant_white))
            } else {
                previewTextView?.setTextColor(getColor(R.color.black_alpha_87))
            }
        }
    }

    override fun setViewChanges() {
        titleTextView.setTextSize(titleTextSize)

        // Each branch gives both views an explicit visibility, since a recycled holder may still
        // carry the other type's state.
        if (type == ElectionContentType.DEFAULT) {
            container.setBackgroundColor(getColor(R.color.background_alt))

            typeImageView?.visibility = View.GONE
            separator?.visibility = View.VISIBLE
        } else {
            container.background = getDrawable(R.drawable.sh_election_gradient)

            typeImageView?.setImageDrawable(getPictoForType(type))
            typeImageView?.visibility = View.VISIBLE
            separator?.visibility = View.GONE
        }
    }
}
