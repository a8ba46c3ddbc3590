package com.e_i.presse.view.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Offsets for a horizontal list: [horizontalMargin] before the first cell, [endHorizontalMargin] after the last one,
 * and [horizontalPadding] between two cells.
 */
class SmartItemDecoration @JvmOverloads constructor(
    private val horizontalMargin: Int,
    private val horizontalPadding: Int,
    private val endHorizontalMargin: Int = horizontalMargin
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val itemCount = parent.adapter?.itemCount ?: state.itemCount
        val halfPadding = horizontalPadding / 2

        outRect.left = if (position == 0) horizontalMargin else halfPadding
        outRect.right = if (position == itemCount - 1) endHorizontalMargin else horizontalPadding - halfPadding
    }
}
