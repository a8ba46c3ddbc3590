/*
 * Drives the burger-menu `RecyclerView` from a diffed list of `MenuItemBase` entries.
 * `getItemViewType` maps each entry's class, and for `MenuItem` its display level, to a numeric
 * type, and `onCreateViewHolder` maps that type back to a holder class. Most holders receive the
 * adapter itself as their listener, and the adapter forwards each click to one outer `Listener`.
 * That listener is held weakly, so a click after the listener is collected is silently dropped.
 * `getItemViewType` also records where the editions folder sits, so `onConfigurationChanged` can
 * redraw just that row.
 */
package com.e_i.presse.view.menu

import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.e_i.presse.view.menu.viewholder.MenuBaseViewHolder
import com.e_i.presse.view.menu.viewholder.MenuBlockHeaderViewModel
import com.e_i.presse.view.menu.viewholder.MenuEditionFolderViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderFoldViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderMatrixViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFolderScrollViewHolder
import com.e_i.presse.view.menu.viewholder.MenuFooterViewHolder
import com.e_i.presse.view.menu.viewholder.MenuHeaderViewHolder
import com.e_i.presse.view.menu.viewholder.MenuHighlightedFormatViewHolder
import com.e_i.presse.view.menu.viewholder.MenuItemFirstLevelViewHolder
import com.e_i.presse.view.menu.viewholder.MenuItemSecondLevelViewHolder
import com.e_i.presse.view.menu.viewholder.MenuSeparatorViewHolder
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuBlockSeparatorItem
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuDisplayLevel
import com.e_i.presse.view.menu.viewitem.MenuEditionsFolderItem
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.MenuUtils

import java.lang.ref.WeakReference

class BurgerMenuAdapter(listener: Listener): ListAdapter<MenuItemBase, MenuBaseViewHolder>(MenuUtils.DIFF_CALLBACK),
    MenuHeaderViewHolder.Listener,
    MenuFooterViewHolder.Listener,
    MenuItemFirstLevelViewHolder.Listener,
    MenuItemSecondLevelViewHolder.Listener,
    MenuFolderFoldViewHolder.Listener,
    MenuFolderMatrixViewHolder.Listener,
    MenuFolderScrollViewHolder.Listener,
    MenuEditionFolderViewHolder.Listener,
    MenuHighlightedFormatViewHolder.Listener {

    /**
     * View type ids shared by `getItemViewType` and `onCreateViewHolder`; the two `when` blocks
     * must agree on them.
     */
    companion object {
        private const val HEADER_MENU_TYPE = 1
        private const val FOOTER_MENU_TYPE = 2
        private const val SEPARATOR_MENU_TYPE = 3
        private const val ITEM_FIRST_LEVEL_MENU_TYPE = 4
        private const val ITEM_SECOND_LEVEL_MENU_TYPE = 5
        private const val ITEM_BLOCK_HEADER_MENU_TYPE = 6
        private const val ITEM_FOLDER_FOLD_MENU_TYPE = 7
        private const val ITEM_FOLDER_MATRIX_MENU_TYPE = 8
        private const val ITEM_FOLDER_SCROLL_MENU_TYPE = 9
        private const val ITEM_EDITION_FOLDER_MENU_TYPE = 10
        private const val ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE = 11
    }

    /**
     * Written as a side effect of `getItemViewType`, so it only holds a position once the editions
     * row has been laid out. The value 0 doubles as "not seen", and `onConfigurationChanged`
     * ignores it.
     */
    private var editionViewHolderPosition = 0
    /**
     * Weak reference, so the adapter does not keep the outer listener alive.
     */
    private val listenerReference = WeakReference(listener)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Branch order matters: a `MenuItem` with `displayLevel` `FIRST` maps to 4, and any other
        // `MenuItem`, for example one at level `SECOND`, falls through to 5. Unrecognised item
        // classes default to the first-level type.
        return when {
            item is MenuHeaderItem -> HEADER_MENU_TYPE
            item is MenuFooterItem -> FOOTER_MENU_TYPE
            item is MenuBlockSeparatorItem -> SEPARATOR_MENU_TYPE
            item is MenuItem && item.displayLevel == MenuDisplayLevel.FIRST -> ITEM_FIRST_LEVEL_MENU_TYPE
            item is MenuItem -> ITEM_SECOND_LEVEL_MENU_TYPE
            item is MenuBlockTitleItem -> ITEM_BLOCK_HEADER_MENU_TYPE
            item is MenuFolderFoldItem -> ITEM_FOLDER_FOLD_MENU_TYPE
            item is MenuFolderMatrixItem -> ITEM_FOLDER_MATRIX_MENU_TYPE
            item is MenuFolderScrollItem -> ITEM_FOLDER_SCROLL_MENU_TYPE
            item is MenuEditionsFolderItem -> {
                // Keeps the latest position this row was queried at, so a list update that moves
                // the row changes it on the next layout.
                editionViewHolderPosition = position
                ITEM_EDITION_FOLDER_MENU_TYPE
            }
            item is MenuHighlightedFormatsItem -> ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE
            else -> ITEM_FIRST_LEVEL_MENU_TYPE
        }
    }

    /**
     * Rebinds only the editions folder row, at the position last recorded by `getItemViewType`.
     */
    fun onConfigurationChanged() {
        if (editionViewHolderPosition != 0)
            notifyItemChanged(editionViewHolderPosition)
    }

    /**
     * Each holder picks its own fields from the item, so a holder must only receive items of the
     * class its view type was chosen for.
     */
    override fun onBindViewHolder(holder: MenuBaseViewHolder, position: Int) = holder.bind(getItem(position))

    /**
     * Type 4 is not listed and is built by the `else` branch, matching the first-level default in
     * `getItemViewType`. The separator and block-title holders get no listener, since they raise
     * no clicks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder = when(viewType) {
        HEADER_MENU_TYPE -> MenuHeaderViewHolder.newInstance(parent, this)
        FOOTER_MENU_TYPE -> MenuFooterViewHolder.newInstance(parent, this)
        SEPARATOR_MENU_TYPE -> MenuSeparatorViewHolder.newInstance(parent)
        ITEM_SECOND_LEVEL_MENU_TYPE -> MenuItemSecondLevelViewHolder.newInstance(parent, this)
        ITEM_BLOCK_HEADER_MENU_TYPE -> MenuBlockHeaderViewModel.newInstance(parent)
        ITEM_FOLDER_FOLD_MENU_TYPE -> MenuFolderFoldViewHolder.newInstance(parent, this)
        ITEM_FOLDER_MATRIX_MENU_TYPE -> MenuFolderMatrixViewHolder.newInstance(parent, this)
        ITEM_FOLDER_SCROLL_MENU_TYPE -> MenuFolderScrollViewHolder.newInstance(parent, this)
        ITEM_EDITION_FOLDER_MENU_TYPE -> MenuEditionFolderViewHolder.newInstance(parent, this)
        ITEM_HIGHLIGHTED_FORMAT_MENU_TYPE -> MenuHighlightedFormatViewHolder.newInstance(parent, this)
        else -> MenuItemFirstLevelViewHolder.newInstance(parent, this)
    }

    override fun userHasClickedOnAccount() {
        listenerReference.get()?.userHasClickedOnAccount()
    }

    override fun userHasClickedOnConditions(menuTitle: String) {
        listenerReference.get()?.userHasClickedOnConditions(menuTitle)
    }

    override fun userHasClickedOnConnexion() {
        listenerReference.get()?.userHasClickedOnConnexion()
    }

    override fun userHasClickedOnDisconnectButton() {
        listenerReference.get()?.userHasClickedOnDisconnectButton()
    }

    override fun userHasClickedOnHighlightedFormat(format: FormatType) {
        listenerReference.get()?.userHasClickedOnHighlightedFormat(format)
    }

    /**
     * Holder callback names differ from the outer ones: an item click is forwarded as
     * `userHasClickedOnMenu`, with the position passed through unchanged.
     */
    override fun userHasClickedOnItem(position: Int) {
        listenerReference.get()?.userHasClickedOnMenu(position)
    }

    override fun userHasClickedOnSearch() {
        listenerReference.get()?.userHasClickedOnSearch()
    }

    /**
     * Passes both the parent menu position and the sub-item's position within it.
     */
    override fun userHasClickedOnSubItem(position: Int, subItemPosition: Int) {
        listenerReference.get()?.userHasClickedOnSubMenu(position, subItemPosition)
    }

    /**
     * Forwarded as `userHasClickedOnSubscription`.
     */
    override fun userHasClickedOnSubscribe() {
        listenerReference.get()?.userHasClickedOnSubscription()
    }

    override fun userHasSelectedEdition(code: String) {
        listenerReference.get()?.userHasSelectedEdition(code)
    }

    /**
     * Implemented by the adapter's owner. Each method is reached only through the matching holder
     * callback above, and only while the weak reference is still set.
     */
    interface Listener {
        fun userHasClickedOnAccount()
        fun userHasClickedOnConditions(menuTitle: String)
        fun userHasClickedOnConnexion()
        fun userHasClickedOnDisconnectButton()
        fun userHasClickedOnHighlightedFormat(format: FormatType)
        fun userHasClickedOnMenu(position: Int)
        fun userHasClickedOnSearch()
        fun userHasClickedOnSubMenu(menuPosition: Int, subMenuPosition: Int)
        fun userHasClickedOnSubscription()
        fun userHasSelectedEdition(code: String)
    }
}
