/*
 * Paged adapter that shows multimedia items with a single view type, so every row is a
 * MultimediaViewHolder. ContentItem entries are bound with the adapter's fixed format type and the
 * content's navigation history state. Row clicks and read-later clicks go to the Listener as item
 * positions.
 */
package com.e_i.presse.view.multimedia

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolder
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolderBase
import com.e_i.presse.view.utils.ContentUtils

open class MultimediaAdapter(
    private val formatType: FormatType,
    private val listener: Listener
) : PagedListWithLoaderAdapterBase<ItemBase>(listener, ContentUtils.DIFF_CALLBACK),
    MultimediaViewHolderBase.Listener {

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter passes itself as the holder's listener, which is how read-later clicks reach
        // userHasClickedOnReadLaterButton below.
        return MultimediaViewHolder.newInstance(parent, this)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase?) {
        // Any other item kind, including a null placeholder, is left unbound, and its holder keeps
        // whatever it showed before.
        when (item) {
            is ContentItem -> {
                val content = item.content

                (holder as MultimediaViewHolderBase).bind(
                    formatType,
                    content,
                    BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(content)
                )

                (holder.itemView).setOnClickListener {
                    // adapterPosition is read when the click happens rather than captured at bind
                    // time, so the position stays correct after the list shifts; it can be
                    // RecyclerView.NO_POSITION (-1) if the row is being removed.
                    listener.userHasClickedOnMultimediaContent(holder.adapterPosition)
                }
            }
        }
    }

    override fun getItemViewType(position: Int, item: ItemBase?): Int {
        // Every item returns 0, which is why getViewHolder ignores viewType.
        return 0
    }

    override fun userHasClickedOnReadLaterButton(position: Int) {
        listener.userHasClickedOnReadLaterButton(position)
    }

    interface Listener : PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {
        fun userHasClickedOnMultimediaContent(position: Int)
        fun userHasClickedOnReadLaterButton(position: Int)
    }
}
