/*
 * Builds the action row of a detail list, which shows a calendar icon. When the row is bound to an
 * action item, the view holder registers itself as the icon's click listener. Clicks on the icon
 * are then reported to the adapter listener as a request to add to the calendar.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailActionViewHolder private constructor(itemView: View, private val listener: PsoDetailAdapter.Listener) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView),
        View.OnClickListener {

    companion object {
        fun newInstance(parent: ViewGroup, listener: PsoDetailAdapter.Listener) =
                PsoDetailActionViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_action_layout), listener)
    }

    private val calendarImageView: ImageView? =itemView.findViewById(R.id.iv_calendar)

    /**
     * The handler is chosen by the clicked view's id; a null view or any other id matches no
     * branch and is ignored.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_calendar   -> listener.userHasClickedOnAddToCalendar()
        }
    }

    override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel : Float?) {
        // The click listener is attached only for ActionItem; any other item type leaves the icon
        // as it was.
        if (item is PsoDetailViewModel.ActionItem) {
            calendarImageView?.setOnClickListener(this)
        }
    }
}
