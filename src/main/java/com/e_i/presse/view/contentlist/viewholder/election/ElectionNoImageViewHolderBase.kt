/*
 * Shared base for election rows that show no image: it stubs out the image hooks of
 * ElectionViewHolderBase and picks the headline, date, title and read-later colors from the
 * content type. The default type uses dark text on a plain background, while every other type uses
 * white.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.core.extensions._tint
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.repository.content.`object`.ElectionContentType
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder

abstract class ElectionNoImageViewHolderBase(
    view: View,
    listener: ContentCellBaseViewHolder.Listener) : ElectionViewHolderBase(
    view,
    listener
) {

    /**
     * These are nullable because findViewById returns null when a layout lacks the id, so
     * subclasses reach them through safe calls.
     */
    val typeImageView: ImageView? = itemView.findViewById(R.id.item_type_image)
    val separator: View? = itemView.findViewById(R.id.separator)

    override fun setHeadlineTextView(headline: String?, historyState: HistoryState?) {
        // INVISIBLE rather than GONE keeps the headline's space, so the rest of the row does not
        // shift.
        if (headline.isNullOrEmpty())
            headlineTextView.visibility = View.INVISIBLE
        else {
            headlineTextView.visibility = View.VISIBLE

            headlineTextView.setTextColor(getColor(R.color.invariant_white))

            // The default type shows the headline itself on a red shape. Other types replace it
            // with the type's label on a transparent shape, but only when a headline exists.
            if (type == ElectionContentType.DEFAULT) {
                headlineTextView.text = headline
                headlineTextView.background = getDrawable(R.drawable.sh_election_red_background)
            } else {
                headlineTextView.text = type.label
                headlineTextView.background =
                    getDrawable(R.drawable.sh_election_transparent_background)
            }
        }
    }

    override fun getContentTypeImageViewId(): Int = 0
    override val defaultDateColorId: Int get() = if (type == ElectionContentType.DEFAULT) R.color.black_alpha_60 else R.color.invariant_white
    override val defaultTitleColorId: Int get() = if (type == ElectionContentType.DEFAULT) R.color.black_alpha_87 else R.color.invariant_white

    /**
     * These rows carry no image, so the image id is 0 and the image loading and description
     * methods do nothing.
     */
    override fun getImageViewId(): Int = 0
    override fun setImageView(imageUrl: String?, historyState: HistoryState?) { }
    override fun setImageViewDescription(imageViewDescription: String?) { }

    override fun setReadLaterImageViewColor() {
        val drawable: Drawable = readLaterImageView.drawable
        drawable._tint(
            context, if (type == ElectionContentType.DEFAULT) R.color.black_alpha_60 else R.color.invariant_white
        )
    }
}
