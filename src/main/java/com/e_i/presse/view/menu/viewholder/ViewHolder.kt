/*
 * Binds one MenuItem's title to a row; if the row's root view is not a TextView, bind does
 * nothing.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.view.menu.viewitem.MenuItem

internal class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(menu: MenuItem) {
        (itemView as? TextView)?.text = menu.menu.title
    }
}
