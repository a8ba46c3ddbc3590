/*
 * Extends the block-list adapter with three more cell kinds: magazine and media gallery cells,
 * which carry nested lists drawing on one shared view pool, and a LibraMemoria cell.
 * getItemViewType maps item classes to view types and getViewHolder maps view types to holders.
 * Any item or view type not handled here falls through to the base adapter. Clicks and scrolls
 * reported by nested cells are relayed to the listener. Scroll positions are also written into
 * positionMap, so that bindViewHolder can restore each nested list's position when its row is
 * bound again.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import android.util.SparseIntArray
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.repository.content.`object`.CustomBlockItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.view.ListByBlockAdapterBase
import com.e_i.presse.view.contentlist.viewholder.BlockTitleViewHolder
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.CustomCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.GalleryCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.MagazineCellViewHolder

open class ThemedListAdapter(
    dfpAdLoaderHelper: DfpAdLoaderHelper?,
    taboolaLoaderHelper: TaboolaLoaderHelper?,
    listener: Listener,
    provider: ListByBlockAdapterBase.Provider,
    private val positionMap: SparseIntArray? = null,
    private val shouldSquareHeaderBeDisplayed: Boolean
): ListByBlockAdapterBase<ThemedListAdapter.Listener>(dfpAdLoaderHelper, taboolaLoaderHelper, listener, provider),
    CustomCellViewHolder.Listener,
    LibraMemoriaViewHolder.Listener {

    interface Listener : ListByBlockAdapterBase.Listener {
        fun userHasClickedOnCustomContent(subPosition: Int, position: Int)
        fun userHasClickedOnCustomReadLater(subPosition: Int, position: Int)
        fun userHasScrolled(subPosition: Int, position: Int)
    }

    /**
     * Magazine and gallery holders all receive this same pool, so views of their inner lists can
     * be reused across rows rather than each holder keeping its own cache.
     */
    private val customCellSharedPool = RecyclerView.RecycledViewPool()

    override fun createBlockFooterViewHolder(parent: ViewGroup) = ReadMoreViewHolder.newInstance(parent)

    override fun createBlockHeaderViewHolder(parent: ViewGroup) = BlockTitleViewHolder.newInstance(parent)

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both custom cell kinds get this adapter as their CustomCellViewHolder.Listener, so
            // their events come back through the overrides below.
            MAGAZINE_TYPE -> MagazineCellViewHolder.newInstance(parent, this, customCellSharedPool)
            MEDIA_GALLERY_TYPE -> GalleryCellViewHolder.newInstance(parent, this, customCellSharedPool)
            LIBRA_MEMORIA_TYPE -> LibraMemoriaViewHolder.newInstance(parent, this)
            else -> super.getViewHolder(parent, viewType)
        }
    }

    override fun userHasClickedOnCustomCellContent(position: Int, parentPosition: Int) {
        // The cell's (position, parentPosition) becomes the listener's (subPosition, position):
        // the index inside the row, then the row itself.
        listenerReference.get()?.userHasClickedOnCustomContent(position, parentPosition)
    }

    override fun userHasClickedOnCustomCellReadLater(position: Int, parentPosition: Int) {
        listenerReference.get()?.userHasClickedOnCustomReadLater(position, parentPosition)
    }

    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        listenerReference.get()?.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }

    override fun userHasScrolled(position: Int, parentPosition: Int) {
        // Keyed by the outer row, so row 3 scrolled to inner item 5 stores 3 → 5 for the next bind
        // of row 3.
        positionMap?.put(parentPosition, position)
        listenerReference.get()?.userHasScrolled(position, parentPosition)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase) {
        // SparseIntArray returns 0 for a missing key, so a stored 0 and no entry both give -1. For
        // example, with map {3→5}, row 3 binds with 5 and row 4 binds with -1.
        val positionToGet: Int = if (positionMap != null && positionMap[position] > 0) {
            positionMap[position]
        } else {
            -1
        }

        // The cast relies on each CustomBlockItem reaching here with a holder that is a
        // CustomCellViewHolder. When contentLights is null, no bind call is made.
        if (item is CustomBlockItem) {
            item.contentLights?.let {
                (holder as CustomCellViewHolder).bind(it, positionToGet)
            }
        } else if (item is LibraMemoriaItem) {
            (holder as LibraMemoriaViewHolder).bind(item)
        } else {
            super.bindViewHolder(holder, position, item)
        }
    }

    override fun getItemViewType(position: Int, item: ItemBase?) = when (item) {
        is MediaGalleryItem -> MEDIA_GALLERY_TYPE
        is MagazineItem -> MAGAZINE_TYPE
        is LibraMemoriaItem -> LIBRA_MEMORIA_TYPE
        else -> super.getItemViewType(position, item)
    }

    companion object {
        /**
         * These values must differ from any view type the base adapter uses, because getViewHolder
         * checks them first and would capture that type.
         */
        private const val MAGAZINE_TYPE = 98
        private const val MEDIA_GALLERY_TYPE = 99
        private const val LIBRA_MEMORIA_TYPE = 100
    }

}
