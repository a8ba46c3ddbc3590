/*
 * Shows two auto-editorial boxes side by side in a content-list row. bind reads the first two
 * entries of the item's content, fills each box through the base class's buildBox and records each
 * entry's label. getLabels then returns those labels as a left/right pair. When R.bool.is_tablet
 * is false, bind first caps the main frame's width. Entries after the second are ignored.
 */
package com.e_i.presse.view.contentlist.viewholder.blocautoredac

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.view.common.CustomTextView

class BlocAutoRedacMultiViewHolder(itemView: View,
                                   val listener: BlocAutoRedacViewHolderBase.Listener) :
        BlocAutoRedacViewHolderBase(itemView, listener) {

    /**
     * Only bind writes these labels and getLabels reads them. The right label stays null until an
     * item with at least two entries is bound.
     */
    var leftBlocLabel: String? = null
        private set
    var rightBlocLabel: String? = null
        private set

    private val mainFrameView: View = itemView.findViewById(R.id.item_main_frame)

    // Left box
    private val leftFrameView: View = itemView.findViewById(R.id.item_left_frame2)
    private var leftTitleTextView: TextView = itemView.findViewById(R.id.item_left_title)
    private val leftDescrTextView: TextView = itemView.findViewById(R.id.item_left_description)
    private val leftCta1Button: CustomTextView = itemView.findViewById(R.id.item_left_cta1)
    private val leftBackgroundImageView: ImageView = itemView.findViewById(R.id.item_left_backgroundImage)

    // Right box
    private val rightFrameView: View = itemView.findViewById(R.id.item_right_frame2)
    private var rightTitleTextView: TextView = itemView.findViewById(R.id.item_right_title)
    private val rightDescrTextView: TextView = itemView.findViewById(R.id.item_right_description)
    private val rightCta1Button: CustomTextView = itemView.findViewById(R.id.item_right_cta1)
    private val rightBackgroundImageView: ImageView = itemView.findViewById(R.id.item_right_backgroundImage)

    /**
     * An empty content list skips everything, so the views keep whatever an earlier bind set.
     */
    override fun bind(item: BlocAutoRedacItem) {
        // Set up item
        if (item.content.isNotEmpty()) {
            // When is_tablet is false, the frame's matchConstraintMaxWidth becomes
            // normal_width_max_105 truncated to an Int; for example, 210.6 becomes 210.
            if (!itemView.resources.getBoolean(R.bool.is_tablet)) {
                val layoutParams = mainFrameView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.apply {
                    matchConstraintMaxWidth = itemView.resources.
                        getDimension(R.dimen.normal_width_max_105).toInt()
                }
            }

            // Left box
            val leftContent = item.content[0] as BlocAutoRedacContent
            // The first entry must be a BlocAutoRedacContent or the cast throws. The left box gets
            // no second CTA and position 1.
            leftBlocLabel = leftContent.label
            buildBox(leftContent, leftFrameView, leftTitleTextView, leftDescrTextView,
                    leftCta1Button, null, leftBackgroundImageView, 1)

            // Right box
            if (item.content.size > 1) {
                // The second entry fills the right box with position 2. A one-entry item leaves
                // the right box untouched.
                val rightContent = item.content[1] as BlocAutoRedacContent
                rightBlocLabel = rightContent.label
                buildBox(rightContent, rightFrameView, rightTitleTextView, rightDescrTextView,
                        rightCta1Button, null, rightBackgroundImageView, 2)
            }
        }
    }

    /**
     * The order is fixed, left label first and right label second, and either may be null.
     */
    override fun getLabels(): Array<String?> = arrayOf(leftBlocLabel, rightBlocLabel)

    companion object {

        fun newInstance(parent: ViewGroup, listener: BlocAutoRedacViewHolderBase.Listener): BlocAutoRedacMultiViewHolder =
                BlocAutoRedacMultiViewHolder(
                        ViewUtils.inflateView(
                                parent, R.layout.content_list_blocautoredac_multi
                        ), listener)
    }
}
