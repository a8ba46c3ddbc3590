/*
 * Serves as the base for election content cells. Bind stores the item's model and type, lets the
 * subclass adjust its views, then runs the shared base binding. The setters overridden here color
 * the date and title by history state and style the headline by content type. Subclasses supply
 * view tweaks, default date and title colors and text sizes.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.extensions._tint
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.repository.content.`object`.ElectionContentItem
import com.e_i.presse.repository.content.`object`.ElectionContentModel
import com.e_i.presse.repository.content.`object`.ElectionContentType
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder
import com.e_i.presse.view.utils.ImageLoadingUtils

import java.util.Date

abstract class ElectionViewHolderBase(view: View, listener: ContentCellBaseViewHolder.Listener): ContentCellBaseViewHolder(view, listener) {

    /**
     * Both are assigned on every bind before setViewChanges and super.bind. Reading either before
     * the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var model : ElectionContentModel
    lateinit var type : ElectionContentType
    /**
     * Every subclass layout must contain item_container, because it is looked up at construction.
     */
    val container : ConstraintLayout = itemView.findViewById(R.id.item_container)

    override fun bind(content: ContentLight?,
                      contentHistoryState: HistoryState?,
                      item: ItemBase?,
                      electionPortalConfiguration: ElectionPortalConfiguration?) {

        // The cast throws ClassCastException for any item that is not an ElectionContentItem,
        // including null.
        val electionItem = item as ElectionContentItem
        model = electionItem.model
        type = electionItem.type

        setViewChanges()

        super.bind(content, contentHistoryState, item, electionPortalConfiguration)
    }

    override fun setImageView(imageUrl: String?, historyState: HistoryState?) {
        // The history state is ignored, so every image loads with the same placeholder and
        // center-crop scaling.
        ImageLoadingUtils.loadImageFromUrl(imageView,
            imageUrl,
            R.drawable.sh_placeholder,
            ImageView.ScaleType.CENTER_CROP)
    }

    override fun setDateTextView(date: Date?, contentHistoryState: HistoryState?) {
        super.setDateTextView(date, contentHistoryState)

        // Example: UPDATED gives main and READ gives nobel_grey. Null or any other state gives the
        // subclass default, which is applied after super so it replaces any color set there.
        val colorId = when(contentHistoryState) {
            HistoryState.UPDATED -> R.color.main
            HistoryState.READ -> R.color.nobel_grey
            else -> defaultDateColorId
        }
        dateTextView.setTextColor(getColor(colorId))
    }

    override fun setHeadlineTextView(headline: String?, historyState: HistoryState?) {

        // INVISIBLE hides an empty headline but still keeps its space in the layout.
        if(headline == null || headline.isEmpty()) headlineTextView.visibility = View.INVISIBLE
        else {

            headlineTextView.visibility = View.VISIBLE
            headlineTextView.apply {
                // DEFAULT shows the headline itself as white text on red. Any other type ignores
                // the headline text and shows the type's label in dark blue on white, with the
                // type's icon at the start.
                setTextColor(getColor(if(type == ElectionContentType.DEFAULT) R.color.invariant_white else R.color.election_dark_blue))
                if(type == ElectionContentType.DEFAULT) {

                    setText(headline)
                    background = getDrawable(R.drawable.sh_election_red_background)
                    setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        null,
                        null)
                    // Clearing the icon and padding matters because a recycled view may still
                    // carry them from a non-DEFAULT item.
                    compoundDrawablePadding = 0
                }
                else {

                    text = type.label
                    background = getDrawable(R.drawable.sh_election_white_background)
                    setCompoundDrawablesWithIntrinsicBounds(getPictoForType(type),
                        null,
                        null,
                        null)
                    compoundDrawablePadding = itemView.context.resources.getDimension(R.dimen.normal_padding_70).toInt()
                }
            }
        }
    }

    override fun setTitleTextView(title: String?, historyState: HistoryState?) {

        // Only READ greys the title, whereas UPDATED keeps the default color, unlike the date.
        val colorId = if(historyState == HistoryState.READ) {

            R.color.nobel_grey
        }
        else defaultTitleColorId

        titleTextView.text = title
        titleTextView.setTextColor(getColor(colorId))
    }

    override fun setReadLaterImageViewColor() {
        // The tint is the same for every history state.
        readLaterImageView.drawable._tint(context,
            R.color.black_alpha_60)
    }

    fun getColor(colorId: Int) =
        ContextCompat.getColor(itemView.context, colorId)

    /**
     * Any type without a case here, DEFAULT included, gets no icon.
     */
    fun getPictoForType(type: ElectionContentType): Drawable? =
        when(type) {
            ElectionContentType.DESINFOX -> getDrawable(R.drawable.ic_election_desinfox)
            ElectionContentType.SURVEY -> getDrawable(R.drawable.ic_election_survey)
            ElectionContentType.PODCAST -> getDrawable(R.drawable.ic_election_podcast)
            ElectionContentType.VIDEO -> getDrawable(R.drawable.ic_election_video)
            else -> null
        }

    fun getDrawable(@DrawableRes drawableId: Int?) =
        if(drawableId != null)
            /**
             * A null id yields a null drawable rather than a lookup.
             */
            ContextCompat.getDrawable(itemView.context, drawableId) else null

    abstract fun setViewChanges()

    abstract val defaultDateColorId: Int
    abstract val defaultTitleColorId: Int

    /**
     * Only subclasses supply these, and nothing in this class reads them.
     */
    abstract val previewTextSize: Float
    abstract val titleTextSize: Float
}
