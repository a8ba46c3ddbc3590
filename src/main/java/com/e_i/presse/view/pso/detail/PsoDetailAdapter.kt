/*
 * Shows a detail screen as a RecyclerView list of typed items, with inline display and native ads.
 * getItemViewType maps each item class to a view-type constant, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it. Setting itemList or zoomLevel redraws every row.
 * Ad rows get their content from the two loader helpers. The row width comes from Provider, and
 * all user actions, including Taboola clicks routed back through this adapter, go to Listener.
 */
package com.e_i.presse.view.pso.detail

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.view.contentlist.viewholder.DfpAdViewHolder
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailActionViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailDataViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailFilterViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailGroupViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailHeaderViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailLocationDateViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailLogoViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailReservationViewHolder
import com.e_i.presse.view.pso.viewholder.detail.PsoDetailTicketingViewHolder
import com.e_i.presse.view.taboola.TaboolaViewHolder

class PsoDetailAdapter(
    private val dfpAdLoaderHelper: DfpAdLoaderHelper,
    private val taboolaLoaderHelper: TaboolaLoaderHelper,
    private val listener: Listener,
    private val provider: Provider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), TaboolaHelper.Listener {

    /**
     * Each constant is the view type returned by getItemViewType and matched in
     * onCreateViewHolder, so the two must stay in step.
     */
    companion object {
        private const val HEADER_TYPE = 0
        private const val NO_IMAGE_HEADER_TYPE = 1
        private const val ACTION_TYPE = 2
        private const val LOCATION_AND_DATE_TYPE = 3
        private const val DATA_TYPE = 4
        private const val RESERVATION_TYPE = 5
        private const val TICKETING_TYPE = 6
        private const val GROUP_TYPE = 7
        private const val LOGO_TYPE = 8
        private const val FILTER_TYPE = 9
        private const val DFP_AD_TYPE = 10
        private const val TABOOLA_AD_TYPE = 11
    }

    /**
     * Replacing the list refreshes every row without any diffing, so callers should pass a
     * complete new list rather than change one in place.
     */
    var itemList: List<PsoDetailViewModel.PsoDetailItem> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Passed to each PsoViewHolderBase bind. Changing it rebinds all rows, so the new scale
     * applies at once.
     */
    var zoomLevel: Float = 1f
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The item class, and for headers whether an image is present, picks the layout. A HeaderItem
     * with a null image gives NO_IMAGE_HEADER_TYPE (1), while one with an image gives HEADER_TYPE
     * (0).
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is PsoDetailViewModel.HeaderItem -> {
                if ((itemList[position] as PsoDetailViewModel.HeaderItem).image != null) {
                    HEADER_TYPE
                } else {
                    NO_IMAGE_HEADER_TYPE
                }
            }
            is PsoDetailViewModel.ActionItem -> ACTION_TYPE
            is PsoDetailViewModel.LocationAndDateItem -> LOCATION_AND_DATE_TYPE
            is PsoDetailViewModel.DataItem -> DATA_TYPE
            is PsoDetailViewModel.ReservationItem -> RESERVATION_TYPE
            is PsoDetailViewModel.TicketingItem -> TICKETING_TYPE
            is PsoDetailViewModel.LogoItem -> LOGO_TYPE
            is PsoDetailViewModel.GroupItem -> GROUP_TYPE
            is PsoDetailViewModel.FilterItem -> FILTER_TYPE
            is PsoDetailViewModel.DfpAdItem -> DFP_AD_TYPE
            is PsoDetailViewModel.TaboolaAdItem -> TABOOLA_AD_TYPE
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Dispatches on the holder class, not the view type. The casts rely on getItemViewType having
     * created a matching holder for the item at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PsoViewHolderBase<*> -> {
                (holder as PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>).bind(itemList[position], zoomLevel)
            }
            is DfpAdViewHolder -> {
                // The DFP helper is asked for the ad at this list position, using the item's
                // targeting and the width reported by Provider.
                holder.bind(
                    dfpAdLoaderHelper.loadAdAtPosition(
                        position,
                        (itemList[position] as PsoDetailViewModel.DfpAdItem).targeting,
                        provider.getAvailableWidth()
                    )
                )
            }
            is TaboolaViewHolder -> {
                // The item class is checked before the cast. A TaboolaViewHolder bound to any
                // other item is simply left as it is.
                if (itemList[position] is PsoDetailViewModel.TaboolaAdItem) {
                    // Passing this adapter as the Taboola listener sends clicks back through
                    // userHasClickedOnTaboolaContent.
                    holder.bind(
                        taboolaLoaderHelper.getTaboolaView(
                            itemList[position] as PsoDetailViewModel.TaboolaAdItem, this
                        )
                    )
                }
            }
        }
    }

    /**
     * Only the header with an image receives the listener. Any unknown view type falls back to a
     * plain data row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_TYPE -> PsoDetailHeaderViewHolder.newInstance(parent, true, listener)
            NO_IMAGE_HEADER_TYPE -> PsoDetailHeaderViewHolder.newInstance(parent, false)
            ACTION_TYPE -> PsoDetailActionViewHolder.newInstance(parent, listener)
            LOCATION_AND_DATE_TYPE -> PsoDetailLocationDateViewHolder.newInstance(parent, listener)
            DATA_TYPE -> PsoDetailDataViewHolder.newInstance(parent)
            RESERVATION_TYPE -> PsoDetailReservationViewHolder.newInstance(parent, listener)
            TICKETING_TYPE -> PsoDetailTicketingViewHolder.newInstance(parent, listener)
            LOGO_TYPE -> PsoDetailLogoViewHolder.newInstance(parent)
            GROUP_TYPE -> PsoDetailGroupViewHolder.newInstance(parent, listener)
            FILTER_TYPE -> PsoDetailFilterViewHolder.newInstance(parent, listener)
            DFP_AD_TYPE -> DfpAdViewHolder.newInstanceNoSeparator(parent)
            TABOOLA_AD_TYPE -> TaboolaViewHolder.newInstanceNoSeparator(parent)
            else -> PsoDetailDataViewHolder.newInstance(parent)
        }
    }

    /**
     * Forwards Taboola clicks unchanged, so the host only needs to implement Listener.
     */
    override fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean) {
        listener.userHasClickedOnTaboolaContent(url, isOrganic)
    }

    /**
     * Implemented by the host screen. Holders that are given it report taps here.
     */
    interface Listener {
        fun userHasClickedOnImage()
        fun userHasClickedOnLink(url: String)
        fun userHasClickedOnAddToCalendar()
        fun userHasClickedOnOpenMap()
        fun userHasClickedOnFilter(filterUrl: String)
        fun userHasClickedOnTaboolaContent(url: String, isOrganic: Boolean)
    }

    /**
     * Supplies the width used to size DFP ads at bind time.
     */
    interface Provider {
        fun getAvailableWidth(): Int
    }
}
