/*
 * Fills one content list row from a ContentLight: image, media-type badge, headline, title,
 * preview and read-later toggle. bind is the entry point and calls the setters in a fixed order.
 * The headline reads electionHeadlineOverride, which is computed first, and the badge is shown
 * only if setImage has left the image visible. Open setters and small hooks for colors, icon
 * alignment and no-image visibility let header and folder subclasses reuse this flow with other
 * layouts. View lookups are nullable, so a layout missing an id just skips that part.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.graphics.PorterDuff
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ContentUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

open class ContentCellRegularViewHolder(
    itemView: View,
    private val listener: Listener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * internal so that subclasses in this module can reach the image, headline and read-later
     * views.
     */
    internal val imageView: ImageView? = itemView.findViewById(R.id.iv_image)
    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    internal val headlineTextView: TextView? = itemView.findViewById(R.id.tv_headline)
    private val previewTextView: TextView? = itemView.findViewById(R.id.tv_preview)

    internal val readLaterImageView: ImageView? = itemView.findViewById(R.id.read_later_button)

    private val contentTypeImageView: ImageView? = itemView.findViewById(R.id.iv_content_type_image)
    /**
     * Election portal title shown in place of the headline. It is recomputed on each bind, so a
     * reused holder does not keep the previous item's value.
     */
    private var electionHeadlineOverride: String? = null

    open fun bind(
        content: ContentLight,
        historyState: HistoryState,
        electionPortalConfiguration: ElectionPortalConfiguration?
    ) {
        // A null configuration, or content whose keywords do not qualify as election styled,
        // yields null and the normal headline path.
        electionHeadlineOverride =
                if (electionPortalConfiguration != null && electionPortalConfiguration.mustHandleAsElectionStyledContent(
                        content.mainKeyword,
                        content.keywords,
                    )
                ) {
                    electionPortalConfiguration.title
                } else {
                    null
                }
        setImage(content.image?.url, content.image?.caption, historyState)
        // Must follow setImage, because the badge is only shown when the image view is visible.
        // Galleries and videos get a tint; other types keep their own colors.
        setContentTypeIcon(
            ContentUtils.getMultimediaContentNewIcon(content),
            arrayOf(ContentType.GALLERY, ContentType.VIDEO).contains(content.type)
        )
        setHeadline(content.headline, content.isOngoingLive, historyState)
        setTitle(content.title, historyState, content.isRestrictedContent)
        setPreview(content.text, historyState)
        // Selection state is read from read-later storage on every bind, so a reused view reflects
        // the current item.
        readLaterImageView?.isSelected = BaseApplication.getApplication().readLaterHelper.contentAlreadyAddedInStorage(content)
        tintReadLaterIcon()
        // The toggle is flipped locally before the listener is told the holder's adapter position,
        // then the icon is retinted to match.
        readLaterImageView?.setOnClickListener {
            it.isSelected = !it.isSelected
            listener.userHasClickedOnReadLaterButton(adapterPosition)

            tintReadLaterIcon()
        }
    }

    private fun setContentTypeIcon(
        @DrawableRes iconId: Int,
        mustTint: Boolean
    ) {
        // An icon id of 0 means there is no badge for this content. The badge also stays hidden
        // when the image view is hidden or absent.
        if (iconId != 0 && imageView?.isVisible == true) {
            contentTypeImageView?.setImageDrawable(ContextCompat.getDrawable(itemView.context, iconId))
            contentTypeImageView?.isVisible = true
            if (mustTint) {
                contentTypeImageView?.setColorFilter(
                    ContextCompat.getColor(itemView.context, getContentTypeIconTintColor()),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                contentTypeImageView?.clearColorFilter()
            }
        } else {
            contentTypeImageView?.isVisible = false
        }
    }

    /**
     * Headline color resource: text_medium for items already read, main otherwise.
     */
    open fun getHeadlineTextColor(historyState: HistoryState): Int {
        return if (historyState == HistoryState.READ) {
            R.color.text_medium
        } else {
            R.color.main
        }
    }

    /**
     * Color resource shared by title and preview, dimmed to text_medium once the item is read.
     */
    open fun getTextColor(historyState: HistoryState): Int {
        return if (historyState == HistoryState.READ) {
            R.color.text_medium
        } else {
            R.color.text
        }
    }

    open fun setHeadline(
        headline: String?,
        isOngoingLive: Boolean,
        historyState: HistoryState
    ) {
        headlineTextView?.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                getHeadlineTextColor(historyState)
            )
        )

        // An election override takes precedence over both the item headline and the ongoing-live
        // marker.
        if (!electionHeadlineOverride.isNullOrEmpty()) {
            headlineTextView?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_election_france
                ), null, null, null
            )
            headlineTextView?.compoundDrawablePadding =
                itemView.context.resources.getDimension(R.dimen.normal_padding_70).toInt()
            headlineTextView?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            headlineTextView?.text = electionHeadlineOverride
            headlineTextView?.visibility = View.VISIBLE
        } else {


            if (isOngoingLive) {
                // The animated live marker is set as the left compound drawable and started. Live
                // headlines then switch to the plain text color, replacing the read-state color
                // set above.
                val drawable = AnimatedVectorDrawableCompat.create(
                    itemView.context,
                    R.drawable.ic_ongoing_live
                )
                headlineTextView?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable,
                    null, null, null
                )
                headlineTextView?.compoundDrawablePadding =
                    8._toPixelFromDp(itemView.context)
                headlineTextView?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

                drawable?.start()
                headlineTextView?.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.text
                    )
                )
            } else {
                // Clears any icon and padding left by a previous live or election item on this
                // reused view.
                headlineTextView?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null, null, null
                )
                headlineTextView?.compoundDrawablePadding = 0
                headlineTextView?.gravity = Gravity.LEFT
            }
            // INVISIBLE rather than GONE, so the headline keeps its space in the layout.
            if (headline.isNullOrEmpty()) {
                headlineTextView?.visibility = View.INVISIBLE
            } else {
                headlineTextView?.text = headline
                headlineTextView?.visibility = View.VISIBLE
            }
        }
    }

    open fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (imageUrl.isNullOrEmpty().not()) {
            imageView?.visibility = View.VISIBLE
            ImageLoadingUtils.loadImageFromUrl(
                imageView,
                ImageUtils.getUrlForSmallDisplay(imageUrl!!),
                R.drawable.sh_placeholder,
                ImageView.ScaleType.CENTER_CROP
            )
            // Read items are shown at 60% opacity. Alpha is reset to 1 for other items because the
            // view is reused.
            if (historyState == HistoryState.READ) {
                imageView?.alpha = 0.6f
            } else {
                imageView?.alpha = 1f
            }
        } else {
            // Subclasses choose how an absent image is hidden through noImageVisibility.
            imageView?.visibility = noImageVisibility()
        }
        imageDescription?.let {
            imageView?.contentDescription = it
        }
    }

    open fun setPreview(preview: String?, historyState: HistoryState) {
        if (!preview.isNullOrEmpty()) {
            previewTextView?.text = preview
            previewTextView?.visibility = View.VISIBLE
            previewTextView?.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    getTextColor(historyState)
                )
            )
        } else {
            // Empty or null text clears the preview and hides it with INVISIBLE, keeping its
            // space.
            previewTextView?.text = null
            previewTextView?.visibility = View.INVISIBLE
        }
    }

    open fun setTitle(title: String, historyState: HistoryState, addRestrictedIcon: Boolean) {
        if (!addRestrictedIcon) {
            titleTextView?.text = title
        }
        else {
            // Example: title "Abc" gives "Abc  " of length 5, and the span covers indices 4 to 5.
            // The first space separates the icon from the text.
            val builder = SpannableString("$title  ")

            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_subscribe)
            drawable?.let {
                // The icon is 18 dp square, converted to pixels. Its alignment comes from
                // getRestrictedIconAlignment, so subclasses can change it.
                val size = 18._toPixelFromDp(itemView.context)
                it.setBounds(0, 0, size, size)
                // The icon replaces the second of the two trailing spaces
                builder.setSpan(ImageSpan(it, getRestrictedIconAlignment()), title.length + 1, title.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                titleTextView?.text = builder
            }
        }

        // The color applies to both plain and spanned titles.
        titleTextView?.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                getTextColor(historyState)
            )
        )
    }

    /**
     * Selected icons are tinted main at full opacity; unselected ones are tinted text_medium at
     * 54% opacity. Called after every selection change.
     */
    open fun tintReadLaterIcon() {
        readLaterImageView?.let {
            if (it.isSelected) {
                it.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.main
                    ), PorterDuff.Mode.SRC_ATOP
                )
                it.alpha = 1f
            } else {
                it.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.text_medium
                    ), PorterDuff.Mode.SRC_ATOP
                )
                it.alpha = 0.54f
            }
        }
    }

    /**
     * Tint for gallery and video badges; white by default.
     */
    @ColorRes
    open fun getContentTypeIconTintColor(): Int {
        return R.color.invariant_white
    }

    /**
     * Header cells override this with ALIGN_BASELINE.
     */
    open fun getRestrictedIconAlignment(): Int {
        return DynamicDrawableSpan.ALIGN_BOTTOM
    }

    /**
     * Read from resources on each access.
     */
    internal val isTablet: Boolean
        get() = itemView.context.resources.getBoolean(R.bool.is_tablet)

    /**
     * Receives read-later clicks with the row's adapter position.
     */
    interface Listener {
        fun userHasClickedOnReadLaterButton(position: Int)
    }

    /**
     * The default hides a missing image with GONE, so the row gives up that space.
     */
    open fun noImageVisibility(): Int {
        return View.GONE
    }

    companion object {
        /**
         * Inflates the regular row layout and wraps it in this holder.
         */
        fun newInstance(parent: ViewGroup, listener: Listener): ContentCellRegularViewHolder {
            return ContentCellRegularViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_cell_regular_layout),
                listener
            )
        }
    }
}
