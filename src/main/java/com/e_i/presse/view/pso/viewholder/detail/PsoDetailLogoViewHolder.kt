/*
 * Shows the fixed logo row of the detail list, picking the dark or light logo drawable from the
 * isNightMode boolean resource of the holder's context each time it is bound.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.PsoDetailItem
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailLogoViewHolder private constructor(itemView: View) :
    PsoViewHolderBase<PsoDetailItem>(itemView) {

    companion object {

        fun newInstance(parent: ViewGroup): PsoDetailLogoViewHolder {
            return PsoDetailLogoViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_logo_layout))
        }

    }

    private val psoLogo: ImageView = itemView.findViewById(R.id.iv_logo)

    /**
     * Neither the item nor zoomLevel is read; the drawable is looked up again on every bind, so a
     * reused row follows the current resources.
     */
    override fun bind(item: PsoDetailItem, zoomLevel: Float?) {
        if (itemView.context.resources.getBoolean(R.bool.isNightMode)) {
            psoLogo.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_logo_pso_dark))
        } else {
            psoLogo.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_logo_pso_light))
        }
    }

}
