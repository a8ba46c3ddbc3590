/*
 * Renders the menu header, with a search zone and buttons for sign-in, account and subscription.
 * bind sets visibility from the bound MenuHeaderItem. Whether a user is present picks between the
 * connexion group and the account group, and a promotion flag controls the subscribe button. Four
 * click sources share one onClick, which matches the tapped view's id and calls the matching
 * method on a weakly held Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuHeaderItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

import java.lang.ref.WeakReference

class MenuHeaderViewHolder private constructor(itemView: View, listener: Listener) :
    MenuBaseViewHolder(itemView),
	View.OnClickListener {

    interface Listener {
        fun userHasClickedOnConnexion()
        fun userHasClickedOnAccount()
		fun userHasClickedOnSearch()
        fun userHasClickedOnSubscribe()
    }

    private val listenerReference: WeakReference<Listener> = WeakReference(listener)

    private val searchView: TextView = itemView.findViewById(R.id.search_zone)
    private val accountView: View = itemView.findViewById(R.id.account_button)
    private val connexionView: View = itemView.findViewById(R.id.connexion_button)
    private val subscribeView: View = itemView.findViewById(R.id.subscribe_button)

    /**
     * These are ConstraintLayout groups, so one visibility change applies to every view listed in
     * each group.
     */
    private val accountGroup: Group = itemView.findViewById(R.id.account_group)
    private val connexionGroup: Group = itemView.findViewById(R.id.connexion_group)

    init {

        searchView.setOnClickListener(this)
        accountView.setOnClickListener(this)
        connexionView.setOnClickListener(this)
        subscribeView.setOnClickListener(this)
    }

    override fun bind(menu: MenuItemBase) {
        if(menu is MenuHeaderItem) {
            // The two groups are set as exact opposites: a null user shows sign-in and hides the
            // account group, and any user does the reverse.
            connexionGroup.visibility = when (menu.user) {
                null -> View.VISIBLE
                else -> View.GONE
            }
            accountGroup.visibility = when (menu.user) {
                null -> View.GONE
                else -> View.VISIBLE
            }
            // Only a value of true shows the button; any other value hides it.
            subscribeView.visibility = when (menu.shouldPromoteInApp) {
                true -> View.VISIBLE
                else -> View.GONE
            }

        }
    }

    override fun onClick(view: View?) {
        view?.let {
            // Each branch compares the tapped view's id with the id of one of the four click
            // sources; a view with none of these ids does nothing.
            when (it.id) {
                accountView.id -> {
                    listenerReference.get()?.userHasClickedOnAccount()
                }
                connexionView.id -> {
                    listenerReference.get()?.userHasClickedOnConnexion()
                }
                subscribeView.id -> {
                    listenerReference.get()?.userHasClickedOnSubscribe()
                }
                searchView.id -> {
                    listenerReference.get()?.userHasClickedOnSearch()
                }
            }
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuHeaderViewHolder {
            return MenuHeaderViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_header_layout), listener)
        }
    }
}
