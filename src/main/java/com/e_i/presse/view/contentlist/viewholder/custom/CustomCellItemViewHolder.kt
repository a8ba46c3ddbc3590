/*
 * Item holder for a cell inside a horizontal custom list, reusing the regular content cell binding
 * with fixed colours and no preview text. After the parent binding runs, it replaces the
 * read-later click handler. The new handler flips the selection locally, reports both the item
 * position and the position of the row holding the list, and retints the icon to match.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

abstract class CustomCellItemViewHolder(itemView: View,
                                        private val parentAdapterPosition: Int,
                                        private val listener: CustomCellViewHolder.Listener): ContentCellRegularViewHolder(itemView = itemView,
                                                                                                                           listener = listener) {

    override fun getHeadlineTextColor(historyState: HistoryState): Int = R.color.main

    override fun getTextColor(historyState: HistoryState): Int = R.color.invariant_white

    override fun getContentTypeIconTintColor(): Int = R.color.main

    /**
     * Does nothing, so this holder never shows preview text.
     */
    override fun setPreview(preview: String?, historyState: HistoryState) {}

    override fun bind(content: ContentLight,
                      historyState: HistoryState,
                      electionPortalConfiguration: ElectionPortalConfiguration?) {
        super.bind(content, historyState, electionPortalConfiguration)
        readLaterImageView?.setOnClickListener {
            // Selection flips before notifying and tinting, so tintReadLaterIcon reads the new
            // state.
            it.isSelected = !it.isSelected
            listener.userHasClickedOnCustomCellReadLater(
                position = adapterPosition,
                parentPosition = parentAdapterPosition
            )
            tintReadLaterIcon()
        }
    }

    override fun tintReadLaterIcon() {
        if (readLaterImageView?.isSelected == true) {
            readLaterImageView?.setColorFilter(ContextCompat.getColor(itemView.context,
                                                                      R.color.invariant_white),
                                               android.graphics.PorterDuff.Mode.SRC_ATOP)
        } else {
            // Adding a transparent colour leaves the icon pixels unchanged, while the selected
            // state paints white over the icon shape with SRC_ATOP.
            readLaterImageView?.setColorFilter(ContextCompat.getColor(itemView.context,
                                                                      R.color.transparent),
                                               android.graphics.PorterDuff.Mode.ADD)
        }
    }
}
