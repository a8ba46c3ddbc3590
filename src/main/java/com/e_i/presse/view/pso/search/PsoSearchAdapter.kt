/*
 * Displays paged search results that mix four row kinds: a result-count header, DFP ads, Taboola
 * ads and leisure event rows. getItemViewType maps each item class to a type constant,
 * getViewHolder builds the matching holder, and bindViewHolder dispatches on the holder class.
 * Binding the header also sends its search parameters to the listener so the search form can be
 * updated. Taboola clicks come back through this adapter, acting as TaboolaHelper.Listener, and
 * are forwarded to the Listener.
 */
package com.e_i.presse.view.pso.search

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaItem
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.TaboolaAdItem
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.repository.pso.items.SearchResultItem
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.contentlist.viewholder.DfpAdViewHolder
import com.e_i.presse.view.pso.viewholder.search.LeisureEventLightViewHolder
import com.e_i.presse.view.pso.viewholder.search.ResultNumberViewHolder
import com.e_i.presse.view.taboola.TaboolaViewHolder

class PsoSearchAdapter(
        private val dfpAdLoaderHelper: DfpAdLoaderHelper,
        private val taboolaLoaderHelper: TaboolaLoaderHelper,
        private val listener: Listener,
        private val provider: Provider
) :
        PagedListWithLoaderAdapterBase<ItemBase>(
                listener,
                object : DiffUtil.ItemCallback<ItemBase>() {
                    /**
                     * Rows count as the same item only when equals holds, so any change that
                     * breaks equality is treated as a removal plus an insertion.
                     */
                    override fun areItemsTheSame(oldItem: ItemBase, newItem: ItemBase): Boolean {
                        return oldItem == newItem
                    }

                    /**
                     * Headers match on result count alone, and leisure events match on event key.
                     * Any other pair returns false, so two DfpAdItem rows are always rebound.
                     */
                    override fun areContentsTheSame(oldItem: ItemBase, newItem: ItemBase): Boolean {
                        return when (oldItem) {
                            is SearchResultItem ->
                                newItem is SearchResultItem && oldItem.totalResultNumber == newItem.totalResultNumber
                            else ->
                                oldItem is LeisureEventItem && newItem is LeisureEventItem && oldItem.leisureEvent.key == newItem.leisureEvent.key
                        }
                    }
                }), TaboolaHelper.Listener {

    companion object {

        /**
         * These values must agree between getItemViewType and getViewHolder. RESULT_TYPE has no
         * branch of its own there and lands in the else case.
         */
        private const val RESULT_NUMBER_TYPE = 0
        private const val RESULT_TYPE = 1
        private const val DFP_AD_TYPE = 2
        private const val TABOOLA_AD_TYPE = 3
    }

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            RESULT_NUMBER_TYPE -> {
                ResultNumberViewHolder.newInstance(parent)
            }
            DFP_AD_TYPE -> {
                DfpAdViewHolder.newInstanceNoSeparator(parent)
            }
            TABOOLA_AD_TYPE -> {
                TaboolaViewHolder.newInstanceNoSeparator(parent)
            }
            else -> {
                // Covers RESULT_TYPE and any unrecognized type.
                LeisureEventLightViewHolder.newInstance(parent = parent, listener = listener)
            }
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase?) {
        when {
            holder is LeisureEventLightViewHolder || holder is ResultNumberViewHolder -> {
                // A null item leaves the holder unbound.
                item?.let {
                    when (holder) {
                        is LeisureEventLightViewHolder -> holder.bind(it)
                        is ResultNumberViewHolder -> holder.bind(it)
                    }
                    (it as? SearchResultItem)?.let {
                        it.searchParameters?.let { listener.updateSearchForm(it) }
                    }
                }
            }
            holder is DfpAdViewHolder -> {
                // The ad is requested for this position with the item's targeting and the current
                // width from provider. The cast relies on DFP_AD_TYPE being assigned only to
                // DfpAdItem.
                holder.bind(dfpAdLoaderHelper.loadAdAtPosition(position, (item as DfpAdItem).targeting, provider.availableWidth))
            }
            // Binding also requires the item to be a TaboolaItem; otherwise the holder is left as
            // it was. Passing this routes Taboola clicks to userHasClickedOnTaboolaContent below.
            holder is TaboolaViewHolder && item is TaboolaItem -> {
                holder.bind(taboolaLoaderHelper.getTaboolaView(item, this))
            }
        }
    }

    override fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean) {
        listener.userHasClickedOnTaboolaContent(url, isOrganic)
    }

    // A null item falls into the else branch, so it gets RESULT_TYPE and a leisure event holder.
    override fun getItemViewType(position: Int, item: ItemBase?): Int {
        return when (item) {
            is SearchResultItem -> RESULT_NUMBER_TYPE
            is DfpAdItem -> DFP_AD_TYPE
            is TaboolaAdItem -> TABOOLA_AD_TYPE
            else -> RESULT_TYPE
        }
    }

    // Adds result clicks, search form updates and Taboola clicks to the base paged-list listener.
    interface Listener : PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {
        fun userHasClickedOnResult(resultUrl: String)
        fun updateSearchForm(searchParameters: SearchParameters)

        fun userHasClickedOnTaboolaContent(url: String?, isOrganic: Boolean)

    }

    interface Provider {
        /**
         * Read on every DFP bind, so the ad is sized to the width at bind time.
         */
        val availableWidth: Int
    }

}
