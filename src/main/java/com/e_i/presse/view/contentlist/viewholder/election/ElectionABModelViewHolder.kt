/*
 * Draws an election portal item in one of two variants, chosen by model as A or B, on top of
 * ElectionViewHolderBase. The overrides pick a per-variant image URL, text sizes, preview line
 * limit and image aspect ratio, and several of them also branch on isTablet. setViewChanges
 * applies the computed sizes and reshapes the image constraint.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet

import com.e_i.presse.R
import com.e_i.presse.core.extensions._tint
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.repository.content.`object`.ElectionContentModel
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder

class ElectionABModelViewHolder private constructor(view: View, listener: ContentCellBaseViewHolder.Listener): ElectionViewHolderBase(view, listener)
{
    companion object
    {
        fun newInstance(parent: ViewGroup, listener: ContentCellBaseViewHolder.Listener): ElectionABModelViewHolder
        {
            return ElectionABModelViewHolder(
                    ViewUtils.inflateView(parent, R.layout.election_ab_model_item_layout),
                    listener
            )
        }
    }

    override fun setImageView(imageUrl: String?, historyState: HistoryState?)
    {
        // Any model other than A, not only B, falls through to the B-model image URL.
        val url: String =  if(model == ElectionContentModel.A)
                        ImageUtils.getUrlForElectionPortalAModel(imageUrl, isTablet)
                    else
                        ImageUtils.getUrlForElectionPortalBModel(imageUrl, isTablet)

        super.setImageView(url, historyState)
    }

    override val defaultTitleColorId: Int
        get() = R.color.black_alpha_87

    override val defaultDateColorId: Int
        get() = if(isTablet) R.color.black_alpha_60 else R.color.invariant_white

    /**
     * Dimensions are read in pixels and divided by scaledDensity to give sp, the unit the textSize
     * setter expects; for example, 30 px at a scaled density of 2.0 yields 15 sp.
     */
    override val titleTextSize: Float
        get() {
            val pixels = if(isTablet) {
                                    itemView.context.resources.getDimension(if(model == ElectionContentModel.A) R.dimen.big_size_125 else R.dimen.big_size_100)
                                }
                                else {
                                    itemView.context.resources.getDimension(if(model == ElectionContentModel.A) R.dimen.normal_size_130 else R.dimen.normal_size_100)
                                }

            return pixels / itemView.context.resources.displayMetrics.scaledDensity
        }

    /**
     * Tablets get the same dark tint as the date colour and phones get invariant white, matching
     * defaultDateColorId.
     */
    override fun setReadLaterImageViewColor()
    {
        readLaterImageView.drawable._tint(context, if (isTablet) R.color.black_alpha_60 else R.color.invariant_white)
    }

    override fun setViewChanges()
    {
        titleTextView.textSize = titleTextSize
        previewTextView?.textSize = previewTextSize
        previewTextView?.maxLines = if(model == ElectionContentModel.A) 3 else 2

        // The set is cloned from the container's current constraints, so only the image ratio
        // changes. With 1.8:1, an image 360 px wide is laid out 200 px high.
        val cs = ConstraintSet()
        cs.clone(container)
        cs.setDimensionRatio(R.id.item_image, if(model == ElectionContentModel.A) "1:1" else "1.8:1")
        cs.applyTo(container)
    }

    override val previewTextSize: Float
        get() {
            val pixels = itemView.context.resources.getDimension(if(model == ElectionContentModel.A) R.dimen.normal_size_115 else R.dimen.normal_size_100)
            return pixels / itemView.context.resources.displayMetrics.scaledDensity
        }
}
