package com.e_i.presse.view.contentlist.viewholder

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils

/**
 * An adapter that binds the different link to the view holder.
 */
internal class ListLinkScrollAdapter
/**
 * @param listener The click listener.
 */(
        val listener: Listener
) : RecyclerView.Adapter<ListLinkElementViewHolder>() {
    /**
     * The links.
     */
    private var links: List<ListLink>? = null
    // One block type applies to every row, so all links in the list share the same layout.
    private var blockType: BlockType = BlockType.DEFAULT

    /**
     * Listener for click on item.
     */
    interface Listener {
        /**
         * Triggered when the user have clicked on the item.
         * @param position The position of the item in the list.
         */
        fun userHasClickedOnItem(position: Int)
    }

    /**
     * Updates the links.
     * @param links The links.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun update(links: List<ListLink>, blockType: BlockType) {
        this.links = links
        this.blockType = blockType
        // A full refresh is used because a new blockType changes the view type of every row, not
        // just the rows that changed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ListLinkElementViewHolder, position: Int) {
        links?.let {
            holder.bind(it[position])
            // The position is captured at bind time; this stays correct because every update
            // rebinds all rows.
            holder.itemView.setOnClickListener { listener.userHasClickedOnItem(position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListLinkElementViewHolder {
        return ListLinkElementViewHolder(
                ViewUtils.inflateView(
                        parent,
                        when (viewType) {
                            MULTIMEDIA_VIEWTYPE -> R.layout.listlink_gallery_magazine_element
                            else -> R.layout.listlink_element
                        }
                )
        )
    }

    override fun getItemCount(): Int {
        // The list has zero rows until update is first called.
        return links?.size ?: 0
    }

    // The view type depends only on blockType, never on position. GALLERY and MAGAZINE use the
    // multimedia layout.
    override fun getItemViewType(position: Int): Int {
        return when (blockType) {
            BlockType.GALLERY,
            BlockType.MAGAZINE -> MULTIMEDIA_VIEWTYPE
            else -> DEFAULT_VIEWTYPE
        }
    }

    companion object {
        private const val DEFAULT_VIEWTYPE = 0
        private const val MULTIMEDIA_VIEWTYPE = 1
    }
}
