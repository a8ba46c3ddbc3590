package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.view.utils.SmartItemDecoration
import com.ei.extensions.isNullOrEmpty

import java.lang.ref.WeakReference

/**
 * Holds a list of horizontally displayed links.
 */
class ListLinkViewHolder private constructor(
    itemView: View,
    listener: Listener
) : RecyclerView.ViewHolder(itemView), ListLinkScrollAdapter.Listener {

    /**
     * Listener for click on a link in the list.
     */
    interface Listener {
        /**
         * Triggered when the user clicks on a link of the horizontal links
         * @param position The position of the link in the list.
         * @param parentPosition The position of the list in the adapter.
         */
        fun userHasClickedOnListLink(position: Int, parentPosition: Int)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): ListLinkViewHolder {
            return ListLinkViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_list_listlink_layout),
                listener
            )
        }
    }

    /**
     * container and linksRecyclerView are nullable; each step that uses them is skipped if the
     * layout lacks that id.
     */
    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    /**
     * The listener is held weakly so this holder does not keep it alive; once it is collected,
     * clicks are ignored.
     */
    private val listenerReference = WeakReference(listener)
    /**
     * This holder listens to its own adapter so it can add its outer position to each click.
     */
    private val adapter = ListLinkScrollAdapter(this)

    private val linksRecyclerView: RecyclerView? = itemView.findViewById(R.id.links_recyclerview)

    /**
     * The layout manager, adapter and decoration are set once per holder. bind only swaps data, so
     * decorations never stack up across rebinds.
     */
    init {
        linksRecyclerView?.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        linksRecyclerView?.adapter = adapter
        linksRecyclerView?.addItemDecoration(
            SmartItemDecoration(
                itemView.context.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin),
                itemView.context.resources.getDimensionPixelOffset(R.dimen.burger_menu_folder_scroll_padding)
            )
        )
    }

    /**
     * Binds a list of links.
     * @param links The list of links.
     */
    fun bind(links: List<ListLink>) {
        // Plain lists use the default background and layout, and they get the 16dp top padding of
        // a first element.
        bind(BlockType.DEFAULT, links, true)
    }

    fun bind(blockType: BlockType, links: List<ListLink>, isFirstElement: Boolean) {
        container?.setBackgroundColor(ContextCompat.getColor(itemView.context, when(blockType) {
            BlockType.MAGAZINE,
            BlockType.GALLERY -> R.color.background_dark
            else -> R.color.background
        }))
        // The top padding is reset on every bind because holders are reused: 16dp for the first
        // element, 0 otherwise. The other sides keep their values.
        container?.setPadding(
            container.paddingLeft,
            if(isFirstElement) 16._toPixelFromDp(itemView.context) else 0,
            container.paddingRight,
            container.paddingBottom)
        adapter.update(links, blockType)
        // With no links, only the inner list is hidden; the container keeps its background and
        // padding.
        linksRecyclerView?.visibility = if (links.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Triggered when the user clicks on a link.
     * @param position The position.
     */
    override fun userHasClickedOnItem(position: Int) {
        // adapterPosition is this holder's position in the outer list. It is
        // RecyclerView.NO_POSITION (-1) while the holder is not bound to an adapter position.
        listenerReference.get()?.userHasClickedOnListLink(position, adapterPosition)
    }
}
