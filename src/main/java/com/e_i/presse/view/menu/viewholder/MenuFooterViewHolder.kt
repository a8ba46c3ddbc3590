/*
 * Renders the menu footer: an app version label, a conditions link and a disconnect control that
 * shows only when a user is present. Taps on the two clickable views go to one onClick, which
 * tells them apart by view id and forwards them to a weakly held Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuFooterItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

import java.lang.ref.WeakReference

class MenuFooterViewHolder private constructor(itemView: View, listener: Listener) : MenuBaseViewHolder(itemView),
    View.OnClickListener {

    interface Listener {
        fun userHasClickedOnConditions(menuTitle: String)
        fun userHasClickedOnDisconnectButton()
    }

    private val listenerReference: WeakReference<Listener> = WeakReference(listener)
    private val userDisconnectionView: View = itemView.findViewById(R.id.disconnect_group)
    private val userDisconnectionButton: TextView = itemView.findViewById(R.id.disconnect_textview)
    private val conditionTextView: TextView = itemView.findViewById(R.id.conditions_textview)

    init {
        // The version text is set once at creation because it does not depend on the bound item.
        itemView.findViewById<TextView>(R.id.application_version_textview).text = ApplicationData.getApplicationVersionName()
        conditionTextView.setOnClickListener(this)
        userDisconnectionButton.setOnClickListener(this)
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFooterItem) {
            // A null user hides the whole disconnect group, so a signed-out footer offers no
            // disconnect action.
            userDisconnectionView.visibility = if (menu.user == null) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                userDisconnectionButton.id -> {
                    listenerReference.get()?.userHasClickedOnDisconnectButton()
                }
                conditionTextView.id -> {
                    // The label's current text is sent along as the title of the conditions menu
                    // to open.
                    listenerReference.get()?.userHasClickedOnConditions(conditionTextView.text as String)
                }
            }
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuFooterViewHolder {
            return MenuFooterViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_footer_layout), listener)
        }
    }
}
