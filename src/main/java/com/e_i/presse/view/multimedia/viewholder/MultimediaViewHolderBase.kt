/*
 * Holds the row parts shared by the multimedia list items and binds them from a content item: the
 * title, a tablet-only headline, a format icon and a read-later toggle. Subclasses call bind
 * through super before adding their own images. The read-later button's selected state serves as
 * both the shown state and the input to the icon tint. It is read from storage on bind, then
 * flipped locally on click before the listener is told the row's position.
 */
package com.e_i.presse.view.multimedia.viewholder

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.extensions._tint
import com.e_i.presse.extensions._setImageBeforeText
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.menu.viewitem.FormatType

abstract class MultimediaViewHolderBase(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    val titleTextView: CustomTextView = itemView.findViewById<CustomTextView>(R.id.title_textview)
    /**
     * findViewById returns null when the inflated layout has no headline view. The field is only
     * touched when isTablet is true.
     */
    val headlineTextView: CustomTextView? = itemView.findViewById<CustomTextView>(R.id.headline_textview)
    private val contentTypeImageView: ImageView = itemView.findViewById<ImageView>(R.id.iv_content_type_image)
    private val readLaterImageView: ImageView = itemView.findViewById<ImageView>(R.id.read_later_button)
    val isTablet = itemView.resources.getBoolean(R.bool.is_tablet)

    open fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {

        // Title
        val title = if (content.title.isNullOrBlank()) "" else content.title

        when {
            // Restricted content gets the subscribe icon placed before the title text.
            content.isRestrictedContent -> titleTextView._setImageBeforeText(R.drawable.ic_subscribe, title, true)

            else -> titleTextView.text = title
        }

        // Items whose history state is READ use the medium text color, and all others use the
        // normal text color.
        titleTextView.setTextColor(ContextCompat.getColor(itemView.context, if (historyState == HistoryState.READ) R.color.text_medium else R.color.text))

        // Headline
        if (isTablet) {
            if (content.headline.isNullOrEmpty()) {
                // INVISIBLE keeps the headline's space, so rows with and without a headline share
                // the same layout.
                headlineTextView?.visibility = View.INVISIBLE
            } else {
                headlineTextView?.visibility = View.VISIBLE
                headlineTextView?.text = content.headline
            }
        }

        contentTypeImageView.setImageDrawable(ContextCompat.getDrawable(itemView.context, formatType.getFormatTypeIcon()))
        // Selection mirrors whether the read-later helper already stores this content. It must be
        // set before the tint below.
        readLaterImageView.isSelected = BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(content)

        changeReadLaterIconColor()

        // A new listener replaces the old one on each bind. adapterPosition is read at click time,
        // not at bind time.
        readLaterImageView.setOnClickListener {
            readLaterImageView.isSelected = !readLaterImageView.isSelected
            changeReadLaterIconColor()
            listener.userHasClickedOnReadLaterButton(adapterPosition)
        }
    }

    private fun changeReadLaterIconColor() {
        // A selected button is tinted in the main color, and an unselected one in the medium text
        // color.
        readLaterImageView.drawable._tint(itemView.context, if (readLaterImageView.isSelected) R.color.main else R.color.text_medium)
    }

    /**
     * Any format not listed here, VIDEO included, falls back to the video icon.
     */
    private fun FormatType.getFormatTypeIcon() = when (this) {
        FormatType.GALLERY -> R.drawable.ic_content_type_gallery

        FormatType.PODCAST -> R.drawable.ic_content_type_podcast

        FormatType.DESINFOX -> R.drawable.ic_content_type_desinfox

        FormatType.LONG_FORMAT -> R.drawable.ic_content_type_longformat

        else -> R.drawable.ic_content_type_video
    }

    interface Listener {

        fun userHasClickedOnReadLaterButton(position: Int)
    }
}
