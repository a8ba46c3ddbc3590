/*
 * Shows one auto-editorial box in a content-list row, and the class is open for subclasses. bind
 * may first cap the frame's width when R.bool.is_tablet is false. It then fills the box from the
 * item's first content entry through the base class's buildBox and records that entry's label for
 * getLabels. Last, it sizes the first CTA by how many CTAs the entry has.
 */
package com.e_i.presse.view.contentlist.viewholder.blocautoredac

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.view.common.CustomTextView

open class BlocAutoRedacSingleViewHolder(itemView: View,
                                         listener: BlocAutoRedacViewHolderBase.Listener) :
        BlocAutoRedacViewHolderBase(itemView, listener) {

    var blocLabel: String? = null
        private set
    /**
     * The frame, second CTA and background image may be absent from a layout, so they are nullable
     * and passed to buildBox as they are.
     */
    private val frameView: View? = itemView.findViewById(R.id.item_frame)
    var titleTextView: TextView = itemView.findViewById(R.id.item_title)
    val descrTextView: TextView = itemView.findViewById(R.id.item_description)
    private val cta1Button: CustomTextView = itemView.findViewById(R.id.item_cta1)
    private val cta2Button: CustomTextView? = itemView.findViewById(R.id.item_cta2)
    private val backgroundImageView: ImageView? = itemView.findViewById(R.id.item_backgroundImage)

    override fun bind(item: BlocAutoRedacItem) {
        // Set up item
        if (!itemView.resources.getBoolean(R.bool.is_tablet)) {
            // The width cap runs before the empty check, so it applies even when the item has no
            // content.
            if (frameView != null) {
                val layoutParams = frameView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.apply {
                    matchConstraintMaxWidth =
                        itemView.resources.getDimension(R.dimen.normal_width_max_105).toInt()
                }
            }
        }

        // An empty item returns here with blocLabel and the views unchanged.
        if (item.content.isEmpty()) {
            return
        }

        val content = item.content[0] as BlocAutoRedacContent
        blocLabel = content.label
        buildBox(content, frameView, titleTextView, descrTextView, cta1Button, cta2Button,
                backgroundImageView, 1)
        // This runs only when cta1 sits in a LinearLayout. With exactly one CTA it drops its
        // weight and wraps its content. Otherwise, a null ctas list included, width 0 and weight 1
        // let it take a weighted share of the row's leftover space.
        if (cta1Button.layoutParams is LinearLayout.LayoutParams) {
            if ((item.content[0] as BlocAutoRedacContent).ctas?.size == 1) {
                (cta1Button.layoutParams as LinearLayout.LayoutParams).weight = 0f

                (cta1Button.layoutParams as LinearLayout.LayoutParams).width = LinearLayout.
                LayoutParams.WRAP_CONTENT
            } else {
                (cta1Button.layoutParams as LinearLayout.LayoutParams).weight = 1f
                (cta1Button.layoutParams as LinearLayout.LayoutParams).width = 0
            }
        }
    }

    override fun getLabels(): Array<String?> = arrayOf(blocLabel)

    companion object {

        fun newInstance(parent: ViewGroup, listener: BlocAutoRedacViewHolderBase.Listener): BlocAutoRedacSingleViewHolder {
            return BlocAutoRedacSingleViewHolder(
                    ViewUtils.inflateView(
                            parent, R.layout.content_list_blocautoredac_single), listener)
        }
    }
}
