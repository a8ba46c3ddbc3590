/*
 * Builds a detail row with an optional title above a vertical list of text values. bind clears the
 * container and adds one styled text view per value. It then shows or hides the title and applies
 * the zoom level. handleZoomLevelChange resizes the title and every text child of the container,
 * so calling it after the rows are added scales the new rows as well.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.children

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailDataViewHolder private constructor(itemView: View) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup) = PsoDetailDataViewHolder(ViewUtils.inflateView(parent,R.layout.pso_detail_data_layout))
    }

    private val titleTextView: CustomTextView? =itemView.findViewById(R.id.tv_title)
    private val container : LinearLayout? = itemView.findViewById(R.id.ll_data)

    /**
     * Each value gets its own freshly created view styled as a detail value; views are never
     * reused between binds.
     */
    private fun getTextView(text : String): CustomTextView {
        return CustomTextView(itemView.context).apply {
            this.text = text
            this.setTextAppearance(R.style.pso_detail_data_value)
        }
    }

    /**
     * Only CustomTextView children are resized, so any other child type in the container keeps its
     * size.
     */
    override fun handleZoomLevelChange(zoomLevel: Float) {
        titleTextView?.setTextSizeWithZoom(zoomLevel)
        container?.let {
            if (it.childCount > 0) {
                for (child in it.children) {
                    if (child is CustomTextView) {
                        child.setTextSizeWithZoom(zoomLevel)
                    }
                }
            }
        }
    }

    override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel : Float?) {
        if (item is PsoDetailViewModel.DataItem) {
            // Clearing first is needed because a recycled holder still contains the previous
            // item's rows, which would otherwise pile up.
            container?.removeAllViews()
            item.data.forEach{
                container?.addView(getTextView(it))
            }
            // Visibility is set in both branches because a recycled holder may have been hidden by
            // an earlier item with no title.
            if (item.title == null) {
                titleTextView?.visibility = View.GONE
            } else {
                titleTextView?.visibility = View.VISIBLE
                titleTextView?.text = item.title
            }
            // Zoom is applied after the rows are built so the new rows are included; a null zoom
            // keeps the style's default size.
            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }
}
