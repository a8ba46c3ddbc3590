/*
 * Row for a foldable menu folder. Binding a MenuFolderFoldItem sets the title and a right-hand
 * arrow, turned 90 degrees when folded and -90 when unfolded. It also sets a bottom padding chosen
 * by fold state, the separator and the base background. A click anywhere on the row reports its
 * adapter position to a weakly held Listener; the click is dropped if that listener is gone.
 */
package com.e_i.presse.view.menu.viewholder

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuFolderFoldItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import java.lang.ref.WeakReference

class MenuFolderFoldViewHolder private constructor(itemView: View, listener: Listener) : MenuBaseViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuFolderFoldViewHolder =
            MenuFolderFoldViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_item_first_level_layout),
                listener
            )
    }

    private val listenerRef = WeakReference(listener)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private val separatorView: View = itemView.findViewById(R.id.separator)

    init {
        itemView.setOnClickListener {
            listenerRef.get()?.userHasClickedOnItem(adapterPosition)
        }
    }

    override fun bind(menu: MenuItemBase) {

        (menu as? MenuFolderFoldItem)?.let {
            titleView.text = it.title
            val drawable: Drawable? = rotate(
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_arrow_without_tail),
                if (it.folded) 90F else -90F
            )
            // Hidden for ALT rows and for the first row of a block.
            separatorView.visibility = if (it.displayType == MenuDisplayType.ALT || it.isFirstOfBlock) {
                View.GONE
            } else {
                View.VISIBLE
            }
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            titleView.setPadding(
                titleView.paddingLeft,
                titleView.paddingTop,
                titleView.paddingRight,
                itemView.context.resources.getDimensionPixelSize(
                    if (it.folded)
                        R.dimen.burger_menu_folder_fold_folded_bottom_padding
                    else
                        R.dimen.burger_menu_folder_fold_unfolded_bottom_padding
                )
            )
            // Called only inside the cast, so an item of another type leaves the row, background
            // included, as it was.
            super.bind(menu)
        }
    }

    /**
     * Turns the drawable into a bitmap, rotates it with a filtered matrix, and wraps the result
     * with the row's resources; a null drawable gives null. A 90-degree turn swaps width and
     * height, so 24 by 12 becomes 12 by 24.
     */
    fun rotate(originalDrawable: Drawable?, degree: Float): Drawable? {
        originalDrawable?.let {
            val bm = it.toBitmap()
            val matrix = Matrix()
            matrix.postRotate(degree)
            val bmRotate = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
            return BitmapDrawable(itemView.resources, bmRotate)
        }

        return null
    }

    interface Listener {
        fun userHasClickedOnItem(position: Int)
    }
}
