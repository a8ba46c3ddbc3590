/*
 * Row holder hosting a horizontal RecyclerView of content cells, sharing one recycled view pool
 * across rows and snapping page by page on phones. bind builds a fresh adapter from the subclass
 * for each content list, attaches it, then restores the saved scroll position. The nested Listener
 * extends the regular cell listener with callbacks carrying both the inner position and the row
 * position. CustomCellAdapter keeps the list, that row position and the listener for its holders.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

abstract class CustomCellViewHolder(itemView: View,
                                    sharedPool: RecyclerView.RecycledViewPool): RecyclerView.ViewHolder(itemView) {

    private var adapter: CustomCellAdapter? = null
    internal val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_custom_items)

    init {
        with(recyclerView) {
            this?.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL,false)
            this?.setRecycledViewPool(sharedPool)
        }

        // Sur téléphone uniquement : défilement page par page, sauf lorsque le premier ou le dernier item est entièrement visible.
        if (!itemView.resources.getBoolean(R.bool.is_tablet)) {
            CustomSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

    fun bind(contentList: List<ContentLight>,
             scrollPosition: Int) {
        adapter = createAdapter(contentList)
        recyclerView?.adapter = adapter
        scrollRecyclerView(scrollPosition)
    }

    internal abstract fun createAdapter(contentList: List<ContentLight>): CustomCellAdapter

    private fun scrollRecyclerView(firstVisiblePosition: Int) {
        adapter?.run {
            // The saved position is applied only when it lies inside the new list; with 5 items, a
            // position of 7 or -1 is ignored.
            if (itemCount != 0 && 0 <= firstVisiblePosition && firstVisiblePosition < itemCount) {
                recyclerView?.scrollToPosition(firstVisiblePosition)
            }
        }
    }

    interface Listener: ContentCellRegularViewHolder.Listener {
        fun userHasScrolled(position: Int,
                            parentPosition: Int)
        fun userHasClickedOnCustomCellContent(position: Int,
                                              parentPosition: Int)
        fun userHasClickedOnCustomCellReadLater(position: Int,
                                                parentPosition: Int)
    }

    class CustomSnapHelper: PagerSnapHelper() {
        override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? =
            when (layoutManager) {
                is LinearLayoutManager -> when {
                    // Returning null means there is no snap target, so when item 0 or the last
                    // item is fully visible the list rests where the user left it instead of
                    // pulling a page into alignment.
                    layoutManager.findFirstCompletelyVisibleItemPosition() == 0 ||
                    layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1 -> null
                    else -> super.findSnapView(layoutManager)
                }
                else -> super.findSnapView(layoutManager)
            }
    }

    abstract class CustomCellAdapter(internal val contentList: List<ContentLight>,
                                     internal val parentAdapterPosition: Int,
                                     internal val listener: Listener): RecyclerView.Adapter<ContentCellRegularViewHolder>() {
        companion object {
            const val GALLERY_TYPE = 2
            const val MAGAZINE_TYPE = 3
        }
        /**
         * The count is the size of the list given at construction.
         */
        override fun getItemCount(): Int =
            contentList.size
    }
}
