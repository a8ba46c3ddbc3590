/*
 * Shows one content item inside a folder block. It reuses the regular cell's binding, but with its
 * own layout and no preview text, and it reports a read-later click together with the folder's
 * adapter position. bind runs the base binding first and then replaces its read-later click
 * handler, so those two steps must stay in that order.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.contenthistory.HistoryState

open class ContentCellFolderItemViewHolder(
    itemView: View, private val parentAdapterPosition:Int,
    private val listener: ContentCellFolderHeaderViewHolder.Listener
    ): ContentCellRegularViewHolder(itemView, listener) {

    /**
     * Root layout whose padding handleBottomPadding adjusts; null when the inflated layout has no
     * container id.
     */
    val container: ConstraintLayout? = itemView.findViewById(R.id.container)

    override fun bind(
        content: ContentLight,
        historyState: HistoryState,
        electionPortalConfiguration: ElectionPortalConfiguration?
    ) {
        super.bind(content, historyState, electionPortalConfiguration)

        // Set after super.bind so that it replaces the base handler. A view keeps a single click
        // listener, so the folder callback fires instead of userHasClickedOnReadLaterButton.
        readLaterImageView?.setOnClickListener {
            if (it == readLaterImageView) {
                it.isSelected = !it.isSelected
                listener.userHasClickedOnFolderReadLater(adapterPosition, parentAdapterPosition)
                tintReadLaterIcon()
            }
        }
    }

    /**
     * Left empty, so preview text is never set or hidden for folder items.
     */
    override fun setPreview(preview: String?, historyState: HistoryState) {
        return
    }

    /**
     * Passing false keeps whatever bottom padding is already there, including 16 dp applied by an
     * earlier call on this reused holder.
     */
    fun handleBottomPadding(putBottomPadding: Boolean) {
        container?.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                    if(putBottomPadding) 16._toPixelFromDp(context) else paddingBottom
            )
        }
    }

    companion object {

        fun newInstance(
            parent: ViewGroup, parentAdapterPosition: Int,
            listener: ContentCellFolderHeaderViewHolder.Listener
        ): ContentCellFolderItemViewHolder {
            return ContentCellFolderItemViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_cell_folder_item_layout),
                parentAdapterPosition,
                listener
            )
        }
    }
}
