/*
 * Base for PSO view holders: binds an item with an optional zoom and may react to zoom changes.
 */
package com.e_i.presse.view.pso.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class PsoViewHolderBase<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, zoomLevel: Float? = null)

    open fun handleZoomLevelChange(zoomLevel: Float) {}
}
