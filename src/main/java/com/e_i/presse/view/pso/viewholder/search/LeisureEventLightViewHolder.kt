/*
 * Renders one leisure-event search result row. newInstance inflates the result layout and keeps
 * the adapter listener. bind looks up the child views, then fills them only when the item is a
 * LeisureEventItem. Clicking the row passes the event's url to the listener, and a missing image
 * url falls back to a placeholder. Premium events get a dotted red background, a visible premium
 * badge, stronger date and location text and no separator, while other events get the plain
 * background and the separator; category and description share one text view styled by
 * setCategoryAndDescription.
 */
package com.e_i.presse.view.pso.viewholder.search

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromSp
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.search.PsoSearchAdapter
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.utils.ImageLoadingUtils

import java.util.Locale

class LeisureEventLightViewHolder private constructor(itemView: View, private val listener: PsoSearchAdapter.Listener) :
    PsoViewHolderBase<ItemBase>(itemView) {

    /**
     * These views are assigned in bind rather than at construction, so each stays null until the
     * first bind, and an id missing from the layout leaves its field null so the safe calls below
     * skip it.
     */
    private var categoryDescriptionTextView: CustomTextView? = null
    private var container: ConstraintLayout? = null
    private var dateTextView: CustomTextView? = null
    private var image: ImageView? = null
    private var imagePremium: ImageView? = null
    private var locationTextView: CustomTextView? = null
    private var separator: View? = null
    private var titleTextView: CustomTextView? = null

    companion object {

        /**
         * The constructor is private, so this is the only way to create the holder; the listener
         * passed here receives the click of every row this holder binds.
         */
        fun newInstance(parent: ViewGroup, listener: PsoSearchAdapter.Listener): LeisureEventLightViewHolder {
            return LeisureEventLightViewHolder(
                ViewUtils.inflateView(
                    parent, R.layout.pso_search_result_item_layout
                ), listener
            )
        }
    }

    override fun bind(item: ItemBase, zoomLevel: Float?) {
        // The views are looked up again on every bind call, before the item type is checked.
        container = itemView.findViewById(R.id.container)
        image = itemView.findViewById(R.id.iv_image)
        imagePremium = itemView.findViewById(R.id.iv_premium)
        titleTextView = itemView.findViewById(R.id.tv_title)
        categoryDescriptionTextView = itemView.findViewById(R.id.tv_category_description)
        dateTextView = itemView.findViewById(R.id.tv_date)
        locationTextView = itemView.findViewById(R.id.tv_location)
        separator = itemView.findViewById(R.id.separator)

        // Any other ItemBase subtype leaves the views' content and the click listener as the
        // previously bound item left them.
        if (item is LeisureEventItem) {
            itemView.setOnClickListener {
                listener.userHasClickedOnResult(item.leisureEvent.url)
            }

            // isNullOrEmpty covers a missing image object as well as a null or empty url; the
            // placeholder is stretched with FIT_XY, while a loaded image is shown with
            // CENTER_CROP.
            if (item.leisureEvent.image?.imageUrl.isNullOrEmpty()) {
                image?.scaleType = ImageView.ScaleType.FIT_XY
                image?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.sh_placeholder))
            } else {
                ImageLoadingUtils.loadImageFromUrl(
                    image,
                    ImageUtils.getUrlForSmallDisplay(item.leisureEvent.image?.imageUrl),
                    R.drawable.sh_placeholder,
                    ImageView.ScaleType.CENTER_CROP
                )
            }

            titleTextView?.let {
                it._setUnderlinedText(item.leisureEvent.title)
            }

            setCategoryAndDescription(item)
            dateTextView?.text = item.leisureEvent.dates
            locationTextView?.text = item.leisureEvent.location

            // Both cases set the color explicitly, so a reused row never keeps the color of the
            // item it showed before.
            val color = ContextCompat.getColor(
                itemView.context,
                if (item.leisureEvent.premium) R.color.text else R.color.text_medium
            )
            dateTextView?.setTextColor(color)
            locationTextView?.setTextColor(color)

            // Each branch sets background, badge and separator together, so switching a reused row
            // between premium and non-premium undoes all of the other state.
            if (item.leisureEvent.premium) {
                container?.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.sh_red_background_doted_border)
                imagePremium?.visibility = View.VISIBLE
                separator?.visibility = View.GONE
            } else {
                container?.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.background))
                imagePremium?.visibility = View.GONE
                separator?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Builds one spanned string: the category uppercased with a trailing period and space, at
     * 12sp, bold and in the highlight color, then the description at 14sp in the text color. For
     * category "concert" and description "Live show" the view shows "CONCERT. Live show".
     */
    private fun setCategoryAndDescription(item: LeisureEventItem) {
        // Returns without doing anything when the view was not found in the layout.
        val categoryDescriptionTextView = this.categoryDescriptionTextView ?: return

        // The sp values are converted to pixels because AbsoluteSizeSpan with an int size takes
        // pixels.
        val categorySizeInPixel = 12._toPixelFromSp(categoryDescriptionTextView.context)
        val descriptionSizeInPixel = 14._toPixelFromSp(categoryDescriptionTextView.context)

        // Locale.ROOT keeps the uppercasing independent of the device language.
        val category = item.leisureEvent.category.uppercase(Locale.ROOT) + ". "
        val categoryText = SpannableString(category)
        categoryText.setSpan(AbsoluteSizeSpan(categorySizeInPixel), 0, categoryText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        categoryText.setSpan(StyleSpan(Typeface.BOLD), 0, categoryText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        categoryText.setSpan(ForegroundColorSpan(ContextCompat.getColor(categoryDescriptionTextView.context, R.color.pso_highlight)), 0, categoryText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val description = item.leisureEvent.description
        val descriptionText = SpannableString(description)
        descriptionText.setSpan(AbsoluteSizeSpan(descriptionSizeInPixel), 0, descriptionText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        descriptionText.setSpan(ForegroundColorSpan(ContextCompat.getColor(categoryDescriptionTextView.context, R.color.text)), 0, descriptionText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Appending the two SpannableStrings keeps each part's spans, so the two styles stay
        // separate in the result.
        val spannableText = SpannableStringBuilder()
        spannableText.append(categoryText)
        spannableText.append(descriptionText)
        categoryDescriptionTextView.text = spannableText
    }
}
