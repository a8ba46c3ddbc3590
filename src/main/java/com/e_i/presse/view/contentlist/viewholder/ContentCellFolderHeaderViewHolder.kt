package com.e_i.presse.view.contentlist.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils.inflateView
import com.e_i.presse.helpers.contenthistory.HistoryState

/**
 * The header view holder of a "folder" block.
 */
open class ContentCellFolderHeaderViewHolder private constructor(itemView: View,
                                             listener: Listener,
                                             private val sharedPool: RecyclerView.RecycledViewPool) :
        ContentCellHeaderViewHolder(itemView, listener) {

    interface Listener : ContentCellRegularViewHolder.Listener {

        /**
         * Called when user has clicked on the "read later" menu item of a folder item.
         * @param position The 0 based adapter position of the folder item.
         * @param parentPosition The 0 based adapter position of the parent block.
         */
        fun userHasClickedOnFolderReadLater(position: Int, parentPosition: Int)

        /**
         * Called when user has clicked on a folder item.
         * @param position The 0 based adapter position of the folder item.
         * @param parentPosition The 0 based adapter position of the parent block.
         */
        fun userHasClickedOnFolderContent(position: Int, parentPosition: Int)

        /**
         * Called when user has clicked on the "read more" item.
         * @param position The 0 based adapter position of the folder block.
         */
        fun userHasClickedOnFolderReadMore(position: Int)

    }

    private val folderRecyclerView: RecyclerView? = itemView.findViewById(R.id.rv_folder)

    private val adapter: FolderAdapter

    /**
     * One FolderAdapter per holder, reused across binds. The shared pool lets item holders move
     * between the inner lists of different folder blocks.
     */
    init {
        adapter = FolderAdapter(listener)
        folderRecyclerView?.apply {
            layoutManager = LinearLayoutManager(itemView.context)
            setRecycledViewPool(sharedPool)
            adapter = this@ContentCellFolderHeaderViewHolder.adapter
        }
    }

    override fun bind(content: ContentLight, historyState: HistoryState,
                      electionPortalConfiguration: ElectionPortalConfiguration?) {
        super.bind(content, historyState, electionPortalConfiguration)
        // Set before folder, because the folder setter calls notifyDataSetChanged. Holders created
        // during that pass capture this position.
        adapter.parentAdapterPosition = adapterPosition
        adapter.folder = content.folder
    }

    // No preview is displayed in a folder header.
    override fun setPreview(preview: String?, historyState: HistoryState) {}

    override fun getRestrictedIconAlignment(): Int = 1

    companion object {
        /**
         * Factory method for a [ContentCellFolderHeaderViewHolder] instance.
         * @param parent The parent to which the new view is to be added.
         * @param listener The listener.
         * @param sharedPool    The recycled view pool.
         * @return A [ContentCellFolderHeaderViewHolder] instance.
         */
        fun newInstance(parent: ViewGroup, listener: Listener,
                        sharedPool: RecyclerView.RecycledViewPool) : ContentCellFolderHeaderViewHolder =
                ContentCellFolderHeaderViewHolder(parent.inflateView(
                        R.layout.content_cell_folder_header_layout), listener, sharedPool)
    }

    /**
     * Dedicated [androidx.recyclerview.widget.RecyclerView.Adapter] for the inner [RecyclerView]
     * in a "folder" block.
     */
    class FolderAdapter(private val listener: Listener) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val FOLDER_CONTENT_ITEM = 0
            private const val FOLDER_VIEW_MORE_ITEM = 1
        }

        /**
         * Every assignment, including the same value, redraws the whole inner list.
         */
        var folder: ContentLight.Folder? = null
            @SuppressLint("NotifyDataSetChanged")
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var parentAdapterPosition = 0

        /**
         * Any position after the last folder item is the read-more row. Example: 3 items plus a
         * read-more URL gives itemCount 4, and position 3 is FOLDER_VIEW_MORE_ITEM. With a null
         * folder every position counts as content.
         */
        override fun getItemViewType(position: Int): Int =
                if (folder != null && position > folder!!.items.size - 1) {
                    FOLDER_VIEW_MORE_ITEM
                } else {
                    FOLDER_CONTENT_ITEM
                }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == FOLDER_VIEW_MORE_ITEM) {
                    ReadMoreViewHolder.newInstance(parent)
                } else {
                    // lateinit lets the listener object below refer to the holder being created.
                    // It is only read on click, after the assignment.
                    lateinit var holder: ContentCellFolderItemViewHolder
                    // The parent position passed here goes stale once the shared pool hands the
                    // holder to another folder block. The overridden callbacks below replace it at
                    // click time.
                    holder = ContentCellFolderItemViewHolder.newInstance(parent, parentAdapterPosition,
                            object : Listener by listener {
                                override fun userHasClickedOnFolderReadLater(position: Int, parentPosition: Int) =
                                        listener.userHasClickedOnFolderReadLater(position, currentParentPosition(holder, parentPosition))

                                override fun userHasClickedOnFolderContent(position: Int, parentPosition: Int) =
                                        listener.userHasClickedOnFolderContent(position, currentParentPosition(holder, parentPosition))
                            })
                    holder
                }

        // The parent position of the folder block that currently shows the holder.
        private fun currentParentPosition(holder: RecyclerView.ViewHolder, fallback: Int): Int =
                ((holder.itemView.parent as? RecyclerView)?.adapter as? FolderAdapter)?.parentAdapterPosition
                        ?: fallback

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ReadMoreViewHolder) {
                holder.bind(null)
                holder.itemView.setOnClickListener {
                    listener.userHasClickedOnFolderReadMore(parentAdapterPosition)
                }
            } else if (holder is ContentCellFolderItemViewHolder) {
                // getItemViewType only yields content holders for positions below items.size, so
                // this index is in range. With a null folder nothing is bound.
                folder?.items?.get(position)?.let { content ->
                    val historyState = BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(content)
                    holder.bind(content, historyState, null)
                    // Only the last row gets bottom padding. With a read-more row no content row
                    // is last. Example: 3 items plus read-more gives itemCount 4, and position 2
                    // gives 3 != 4.
                    holder.handleBottomPadding(position + 1 == itemCount)
                    holder.itemView.setOnClickListener {
                        // The item position is read at click time. The parent position is this
                        // adapter's current value.
                        listener.userHasClickedOnFolderContent(holder.adapterPosition, parentAdapterPosition)
                    }
                }
            }
        }

        /**
         * A null folder gives 0 rows. The extra read-more row appears only when readMoreUrl is
         * non-null and non-empty.
         */
        override fun getItemCount(): Int = folder?.let {
            val shouldHaveReadMore = !it.readMoreUrl.isNullOrEmpty()
            val total = it.items.size
            if (shouldHaveReadMore) total + 1 else total
        } ?: 0

    }
}
