/*
 * Builds a detail row with a title and a wrapping flexbox of filter labels joined by " - "
 * separators. Each label is a new text view. A label with a non-empty URL is underlined and
 * reports its URL to the adapter listener when tapped; a label without one is plain text. bind
 * rebuilds the container on every call and then applies the zoom level. handleZoomLevelChange
 * resizes the title and every text child, separators included.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.google.android.flexbox.FlexboxLayout

class PsoDetailFilterViewHolder private constructor(itemView: View, private val listener: PsoDetailAdapter.Listener) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup,listener: PsoDetailAdapter.Listener) = PsoDetailFilterViewHolder(ViewUtils.inflateView(parent,R.layout.pso_detail_filter_layout),listener)
    }

    private val titleTextView: CustomTextView? =itemView.findViewById(R.id.tv_title)
    private val container : FlexboxLayout? = itemView.findViewById(R.id.fl_filters)

    /**
     * The getter creates a new view on each access, which is required because one view instance
     * cannot be added to a parent more than once.
     */
    private val separator : CustomTextView
        get() = CustomTextView(itemView.context).apply {
            text = " - "
            setTextAppearance(R.style.pso_detail_data_value)
        }

    /**
     * If the URL is null or empty, the label is plain text and its click listener is cleared.
     * Otherwise the label is underlined and tapping it passes filter.url to the listener. Both
     * kinds get the clickable text style.
     */
    private fun getTextView(filter : Filter): CustomTextView {
        return CustomTextView(itemView.context).apply {
            if (filter.url.isNullOrEmpty()) {
                this.text = filter.label
                setOnClickListener(null)
            } else {
                _setUnderlinedText(filter.label)
                setOnClickListener {
                    listener.userHasClickedOnFilter(filter.url)
                }
            }
            setTextAppearance(R.style.pso_detail_data_value_clickable)
        }
    }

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
        // The title is set without any visibility change, unlike the data row.
        if (item is PsoDetailViewModel.FilterItem) {
            titleTextView?.text = item.title
            // Clearing first drops the previous item's labels and separators when the holder is
            // recycled.
            container?.removeAllViews()
            item.filters.forEach{ filter ->
                container?.addView(getTextView(filter))
                // A separator follows every filter except the last. For example, with three
                // filters, separators follow indices 0 and 1, giving "a - b - c".
                if (item.filters.indexOf(filter) < item.filters.size -1) {
                    container?.addView(separator)
                }
            }
            // Zoom runs after the rebuild so new labels and separators are resized too; null keeps
            // the style sizes.
            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }
}
