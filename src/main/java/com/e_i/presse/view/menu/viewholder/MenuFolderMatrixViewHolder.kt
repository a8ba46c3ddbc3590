/*
 * Row for a folder whose sub-menus are laid out as wrapping labels in a FlexboxLayout. Each bind
 * of a MenuFolderMatrixItem rebuilds the labels from scratch, one per sub-menu, and then sets the
 * separator. A click on a label reports the row position and the label's index to a weakly held
 * Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuFolderMatrixItem
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.google.android.flexbox.FlexboxLayout
import java.lang.ref.WeakReference

class MenuFolderMatrixViewHolder private constructor(
    itemView: View,
    listener: Listener
) : MenuBaseViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuFolderMatrixViewHolder =
            MenuFolderMatrixViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_folder_matrix_layout),
                listener
            )
    }

    private val listenerRef = WeakReference(listener)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private val flexboxLayout: FlexboxLayout = itemView.findViewById(R.id.matrix_layout)
    private val separatorView: View = itemView.findViewById(R.id.separator)

    override fun bind(menu: MenuItemBase) {
        (menu as? MenuFolderMatrixItem)?.let {
            titleView.text = it.title
            // Clearing first stops the labels of a recycled row from piling up with the new ones.
            flexboxLayout.removeAllViews()

            // Every sub-menu must be a MenuItem; otherwise the cast throws ClassCastException.
            it.subMenus.forEachIndexed { idx, subMenu ->
                (subMenu as MenuItem).let { menuItem: MenuItem ->
                    val flexBoxItem =
                        LayoutInflater.from(itemView.context).inflate(
                            R.layout.burger_menu_folder_scroll_and_matrix_element,
                            flexboxLayout,
                            false
                        )
                    (flexBoxItem as? TextView)?.let { tV ->
                        tV.text = menuItem.menu.title
                        tV.setOnClickListener {
                            // adapterPosition is read at click time, while idx is fixed when the
                            // label is built.
                            listenerRef.get()?.userHasClickedOnSubItem(adapterPosition, idx)
                        }
                    }
                    // The label is inflated without attaching so the flexbox layout params apply,
                    // then added here. A root that is not a TextView is still added but gets no
                    // text or click handler.
                    flexboxLayout.addView(flexBoxItem)
                }
            }
            // Hidden for ALT rows and for the first row of a block.
            separatorView.visibility =
                if (it.displayType == MenuDisplayType.ALT || it.isFirstOfBlock) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        super.bind(menu)
    }

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
    }
}
