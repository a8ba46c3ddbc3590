package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils.inflateView
import java.lang.ref.WeakReference

/**
 * `BlockTitleViewHolder`'s equivalent for the My News block.
 */
class BlockTitleMyNewsViewHolder private constructor(itemView : View, listener : Listener) : BlockTitleViewHolder(itemView) {

    interface Listener {

        /**
         * Called when user has clicked on the "Move to first place" option.
         * @param position  The 0 based adapter position of the block title.
         */
        fun userHasClickedOnMoveToFirstPlaceOption(position : Int)

        /**
         * Called when user has clicked on the "Delete" option.
         * @param position  The 0 based adapter position of the block title.
         */
        fun userHasClickedOnDeleteOption(position : Int)

    }

    /**
     * Held weakly so this holder does not keep the listener alive. Once the listener is collected,
     * menu clicks are dropped without effect.
     */
    private val listenerReference : WeakReference<Listener> = WeakReference(listener)

    private val topSeparatorView : View? = itemView.findViewById(R.id.separator_top)
    private val menuImageView : ImageView? = itemView.findViewById(R.id.iv_menu)

    /**
     * Displays the pop up menu.
     * @param anchor    The pop up menu's anchor view.
     */
    private fun displayMenu(anchor : View) {
        PopupMenu(anchor.context, anchor).apply {
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.move_to_first_place -> {
                        // The position is read when the item is clicked, not when the menu was
                        // built. If the holder is no longer bound it is RecyclerView.NO_POSITION
                        // (-1), and that value is passed on as is.
                        listenerReference.get()?.userHasClickedOnMoveToFirstPlaceOption(adapterPosition)
                        // Returning true marks the click as consumed. Ids not handled here return
                        // false.
                        true
                    }
                    R.id.delete -> {
                        listenerReference.get()?.userHasClickedOnDeleteOption(adapterPosition)
                        true
                    }
                    else -> false
                }
            }

            // The items exist only after inflation, so this must run before removeItem.
            inflate(R.menu.menu_my_news)
            // The block at position 0 is already first, so its menu has no "Move to first place"
            // option.
            if (adapterPosition == 0) {
                menu.removeItem(R.id.move_to_first_place)
            }

            show()
        }
    }

    override fun bind(title: String, blockType: BlockType) {
        super.bind(title, blockType)
        // Reassigned on every bind. The menu reads the position itself when it is opened.
        menuImageView?.setOnClickListener {
            displayMenu(it)
        }

        // Visibility is set in both branches so a recycled holder never keeps the state from its
        // previous position.
        if (adapterPosition == 0) {
            // No separator for the first mynews block.
            topSeparatorView?.visibility = View.GONE
        } else {
            topSeparatorView?.visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * Factory method for a [BlockTitleMyNewsViewHolder] instance.
         * @param parent    The parent to which the new view is to be added.
         * @param listener  The listener.
         * @return  A [BlockTitleMyNewsViewHolder] instance.
         */
        fun newInstance(parent : ViewGroup, listener : Listener) : BlockTitleMyNewsViewHolder =
                BlockTitleMyNewsViewHolder(parent.inflateView(R.layout.block_title_my_news_layout), listener)
    }
}
