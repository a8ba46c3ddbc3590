/*
 * Draws an election portal item with the C model layout on top of ElectionViewHolderBase. It swaps
 * in the C-model image URL and shows the item_image_liner view only for restricted content. The
 * title is sized larger on tablets, and setViewChanges applies only that title size.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder

class ElectionCModelViewHolder private constructor(view: View, listener: ContentCellBaseViewHolder.Listener): ElectionViewHolderBase(view, listener)
{
    /**
     * The view is looked up as nullable, so a layout without it simply skips the visibility change
     * in setImageView.
     */
    private val imageLiner = itemView.findViewById<View?>(R.id.item_image_liner)

    companion object
    {
        fun newInstance(parent: ViewGroup, listener: ContentCellBaseViewHolder.Listener): ElectionCModelViewHolder
        {
            return ElectionCModelViewHolder(
                    ViewUtils.inflateView(parent, R.layout.election_c_model_item_layout),
                    listener
            )
        }
    }

    override fun setImageView(imageUrl: String?, historyState: HistoryState?)
    {
        // INVISIBLE rather than GONE keeps the liner's space in the layout for unrestricted items.
        imageLiner?.visibility = if(isRestricted) View.VISIBLE else View.INVISIBLE
        super.setImageView(ImageUtils.getUrlForElectionPortalCModel(imageUrl), historyState)
    }

    override val defaultTitleColorId: Int
        get() = R.color.black_alpha_87

    override val defaultDateColorId: Int
        get() = R.color.black_alpha_60

    override fun setViewChanges()
    {
        titleTextView.textSize = titleTextSize
    }

    override val titleTextSize: Float
        get() {
            val pixels = if(isTablet) itemView.context.resources.getDimension(R.dimen.normal_size_140) else itemView.context.resources.getDimension(R.dimen.normal_size_100)
            val scale = itemView.context.resources.displayMetrics.scaledDensity

            // Dividing pixels by the scaled density gives the sp value that setViewChanges assigns
            // to textSize.
            return pixels / scale
        }

    override val previewTextSize: Float
        get() {
            return 0.0f
        }
}
