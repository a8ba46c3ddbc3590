/*
 * Shows an election variant of the single BlocAutoRedac cell. It inflates its own election layout
 * and overrides only the description text size.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase

class ElectionBlocAutoRedacViewHolder(itemView: View, listener: BlocAutoRedacViewHolderBase.Listener):
    BlocAutoRedacSingleViewHolder(itemView, listener)
{
    companion object {
        fun newInstance(parent: ViewGroup, listener: BlocAutoRedacViewHolderBase.Listener): ElectionBlocAutoRedacViewHolder
        {
            return ElectionBlocAutoRedacViewHolder(
                ViewUtils.inflateView(parent, R.layout.election_blocautoredac),
                listener
            )
        }
    }

    override fun getDescriptionTextSize(): Int {
            // The dimension is converted from pixels to sp by dividing by scaledDensity. toInt
            // then truncates toward zero, so 17.9 sp becomes 17.
            val size = itemView.context.resources.getDimension(R.dimen.big_size_100) / itemView.context.resources.displayMetrics.scaledDensity

            return size.toInt()
        }
}
