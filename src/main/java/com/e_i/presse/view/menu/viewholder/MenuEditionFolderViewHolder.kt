/*
 * Row holding a horizontal, scrollable strip of editions. On bind it reads the current display
 * metrics, works out one cell width, and hands the list and width to EditionScrollAdapter. It then
 * schedules a scroll back to the first cell and sets the separator. Callbacks from the strip go to
 * a weakly held Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.SmartItemDecoration
import java.lang.ref.WeakReference

class MenuEditionFolderViewHolder private constructor(
    itemView: View,
    listener: Listener
) : MenuBaseViewHolder(itemView),
    EditionScrollAdapter.Listener {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuEditionFolderViewHolder =
            MenuEditionFolderViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_editions_folder_layout),
                listener
            )
    }

    private val listenerRef = WeakReference(listener)
    private var displayMetrics: DisplayMetrics = itemView.context.resources.displayMetrics
    /**
     * 120 density-independent pixels converted at the density seen at creation; for example, 240
     * at density 2.
     */
    private val cellDefaultWidth =
        (120 * displayMetrics.density).toInt()
    private val adapter = EditionScrollAdapter(this, cellDefaultWidth)
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.editions_layout)
    private val separatorView: View = itemView.findViewById(R.id.separator)

    init {
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            SmartItemDecoration(
                horizontalMargin = itemView.context.resources.getDimensionPixelOffset(
                    R.dimen.content_list_horizontal_margin
                ),
                horizontalPadding = itemView.context.resources.getDimensionPixelOffset(
                    R.dimen.burger_menu_folder_scroll_padding
                )
            )
        )
    }

    /*
        Calculate best cell width to fill max cells in screen and spread cell evenly
     */
    private fun processCellWidth(cellCount: Int): Int {
        val availableWidth =
            displayMetrics.widthPixels - itemView.context.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin)
        var newWidth = cellDefaultWidth
        val padding =
            itemView.context.resources.getDimensionPixelOffset(R.dimen.burger_menu_folder_scroll_padding)
        val elementWidth = cellDefaultWidth + padding
        val possibleElementsInLine = availableWidth / elementWidth
        // The width changes only when there are more cells than fit in a line; otherwise the
        // default is returned. A leftover between a quarter and three quarters of a cell also
        // keeps the default.
        when {
            possibleElementsInLine < cellCount -> {
                val diff: Int = availableWidth - elementWidth * possibleElementsInLine
                when {
                    diff > 0.75 * cellDefaultWidth -> {
                        // When the leftover is above three quarters of a cell, the excess is
                        // shared among one more cell than fits. With 240-pixel cells and a
                        // leftover of 200, each cell gains (200 - 180) / 5 = 4.
                        newWidth += ((diff - 0.75 * cellDefaultWidth).toInt()) / (possibleElementsInLine + 1)
                    }
                    diff < 0.25 * cellDefaultWidth -> {
                        // Example: 240-pixel cells, padding 16 and 1048 available give 4 cells of
                        // 256 and a leftover of 24, which is below 60. Each cell then grows by (24
                        // + 16 + 60) / 4 = 25, to 265.
                        newWidth += ((diff + padding + 0.25 * cellDefaultWidth).toInt()) / possibleElementsInLine
                    }
                }
            }
        }
        return newWidth
    }

    override fun bind(menu: MenuItemBase) {

        (menu as? MenuEditionsFolderItem)?.let {

            // Read again on each bind so the width uses the current screen width.
            displayMetrics = itemView.context.resources.displayMetrics

            adapter.setData(it.editions, processCellWidth(it.editions.size))
            // A recycled row may keep the scroll offset of the item it showed before, so it is
            // reset to the first cell after 500 ms.
            recyclerView.postDelayed({
                recyclerView.smoothScrollToPosition(0)
            }, 500)
            separatorView.visibility =
                if (it.displayType == MenuDisplayType.ALT || it.isFirstOfBlock)
                    View.GONE
                else
                    View.VISIBLE
        }

        super.bind(menu)
    }

    override fun userHasSelectedEdition(code: String) {
        listenerRef.get()?.userHasSelectedEdition(code)
    }

    override fun userHasClickedOnItem(position: Int) {
        // Sends this row's adapter position paired with the cell's position in the strip.
        listenerRef.get()?.userHasClickedOnSubItem(adapterPosition, position)
    }

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
        fun userHasSelectedEdition(code: String)
    }
}
