/*
 * Builds a list cell holding a nested list of magazine items drawn by MagazineCellItemViewHolder.
 * It inflates the same custom-cell layout as the gallery cell. createAdapter wraps the content
 * list in MagazineAdapter, which looks up each item's navigation history state before binding and
 * forwards clicks to the listener with the item and cell positions.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

class MagazineCellViewHolder private constructor(itemView: View, private val listener: CustomCellViewHolder.Listener, sharedPool: RecyclerView.RecycledViewPool):
    CustomCellViewHolder(itemView, sharedPool) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: CustomCellViewHolder.Listener, sharedPool: RecyclerView.RecycledViewPool): MagazineCellViewHolder
        {
            return MagazineCellViewHolder(
                    ViewUtils.inflateView(parent, R.layout.content_cell_custom_layout),
                    listener,
                    sharedPool
            )
        }
    }

    override fun createAdapter(contentList: List<ContentLight>): CustomCellAdapter
    {
        // The cell's adapterPosition is captured when the adapter is created and is not refreshed
        // afterwards for the items' click reports.
        return MagazineAdapter(contentList, adapterPosition, listener)
    }

    class MagazineAdapter(contentList: List<ContentLight>, parentAdapterPosition: Int, listener: CustomCellViewHolder.Listener) : CustomCellViewHolder.CustomCellAdapter(contentList, parentAdapterPosition, listener)
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentCellRegularViewHolder
        {
            return MagazineCellItemViewHolder.newInstance(parent, parentAdapterPosition, listener)
        }

        override fun getItemViewType(position: Int): Int
        {
            // This value is returned for every position, so the nested list never mixes view
            // types.
            return 3
        }

        override fun onBindViewHolder(holder: ContentCellRegularViewHolder, position: Int)
        {
            val content = contentList[position]
            val contentHistoryState = BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(content)
            holder.bind(content, contentHistoryState, null)

            // The click listener is replaced on each bind, so a recycled holder does not keep the
            // handler from its previous item.
            holder.itemView.setOnClickListener {
                listener.userHasClickedOnCustomCellContent(holder.adapterPosition, parentAdapterPosition)
            }
        }
    }
}
