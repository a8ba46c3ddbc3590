/*
 * Builds a fragment around one RecyclerView whose adapter is created lazily with this fragment as
 * its listener. createView inflates the layout and attaches the layout manager and adapter. For
 * linear layout managers it also forwards scroll events to the adapter. Each item-changing method
 * passes the change to the adapter, then recomputes the separator policy and the empty-view state.
 * A running count of section rows (view type -1500) is shared by those methods and decides which
 * separator policy the adapter applies, while subclasses supply cell views and click handling.
 */
package com.ei.controls.fragments.templates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ei.R
import com.ei.adapters.EIRecyclerViewAdapter
import com.ei.adapters.items.RecyclerItem
import com.ei.controls.fragments.ReFragment
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener
import com.ei.controls.fragments.templates.listener.EIRecyclerListener
import com.ei.utils.Log
import com.ei.views.recycler.EIRecyclerCellView
import com.ei.views.recycler.EIRecyclerViewHolder

abstract class ReRecyclerFragmentTemplate : ReFragment(), EIRecyclerAdapterListener {

    @LayoutRes
    open val recyclerLayout: Int = R.layout.lisa_recycler_layout

    @IdRes
    open val recyclerViewId: Int = R.id.recycler_view

    var recyclerView: RecyclerView? = null

    private var emptyView: View? = null

    /**
     * Number of section rows believed to be in the adapter, kept in step by the add, remove, clear
     * and replace calls; only its being zero or positive matters.
     */
    private var sectionCount = 0

    /**
     * Created on first access. setHasStableIds is applied here, before createView attaches the
     * adapter, because RecyclerView rejects that call once the adapter has registered observers.
     */
    open val adapter by lazy {
        EIRecyclerViewAdapter(this).apply {
            setHasStableIds(this@ReRecyclerFragmentTemplate.hasStableIds())
        }
    }

    /**
     * With 0 items the list becomes INVISIBLE, still keeping its layout space, and the empty view
     * becomes VISIBLE; otherwise the reverse. Nothing happens until createView has found both
     * views.
     */
    private fun updateEmptyView() {
        if (getEmptyViewId() != NO_EMPTY_ID && this.recyclerView != null && this.emptyView != null) {
            val itemCount = this.adapter.itemCount
            val flag = itemCount == 0
            this.recyclerView?.visibility = if (flag) View.INVISIBLE else View.VISIBLE
            this.emptyView?.visibility = if (flag) View.VISIBLE else View.INVISIBLE
        }
    }

    // -1500 is the view type of section rows
    private fun updateSeparatorPolicy(newItem: RecyclerItem?, removedItem: RecyclerItem?, newItems: ArrayList<RecyclerItem>?) {
        // Only one argument is acted on, checked in this order; passing all nulls just reapplies
        // the policy for the current count.
        if (newItem != null) {
            if (newItem.viewType == -1500) {
                this.sectionCount++
            }
        } else if (removedItem != null) {
            if (removedItem.viewType == -1500) {
                this.sectionCount--
            }
        } else {
            if (newItems != null) {

                for (item in newItems) {
                    if (item.viewType == -1500) {
                        this.sectionCount++
                    }
                }

            }
        }

        // Example: adding two section rows makes the count 2, so sectionSeparatorPolicy (NEVER by
        // default) applies. Removing both brings it back to 0, and defaultSeparatorPolicy
        // (ALWAYS_BUT_LAST) returns.
        this.adapter.applySeparatorPolicy(if (this.sectionCount > 0) this.sectionSeparatorPolicy else this.defaultSeparatorPolicy, drawFirstItemSeparatorIfSection())
    }

    enum class SeparatorPolicy {
        ALWAYS, ALWAYS_BUT_LAST, NEVER, IF_CLICKABLE
    }

    open val sectionSeparatorPolicy: SeparatorPolicy
        get() = SeparatorPolicy.NEVER

    open val defaultSeparatorPolicy: SeparatorPolicy
        get() = SeparatorPolicy.ALWAYS_BUT_LAST

    abstract fun getCellView(viewType: Int): EIRecyclerCellView

    override fun getCellViewInternal(viewType: Int): EIRecyclerCellView {
        return getCellView(viewType)
    }


    abstract fun onItemClick(representedObject: Any?, viewHolder: EIRecyclerViewHolder, item: RecyclerItem)

    fun setEIListListener(listener: EIRecyclerListener) {
        this.adapter.setListener(listener)
    }

    open fun addItem(item: RecyclerItem) {
        try {
            this.adapter.addItem(item)
            // Runs only if the adapter accepted the item, so a failed add leaves the section count
            // unchanged; the empty-view update below runs either way.
            updateSeparatorPolicy(item, null,null)
        } catch (e: Exception) {
            Log.e("Unable to add items.")
            Log.e(e)
        }

        updateEmptyView()
    }

    open fun addItems(items: ArrayList<RecyclerItem>) {
        try {
            this.adapter.addItems(items)
            updateSeparatorPolicy(null, null, items)
        } catch (e: Exception) {
            Log.e("Unable to add items.")
            Log.e(e)
        }

        updateEmptyView()
    }

    open fun clearItems() {
        try {
            adapter.clearItems()
            // Reset before recomputing, so the call below applies the default policy for an empty
            // list.
            this.sectionCount = 0
            updateSeparatorPolicy(null, null, null)

        } catch (e: Exception) {
            Log.e("Unable to add items.")
        }

        updateEmptyView()
    }

    fun notifyDataSetChanged() {
        this.adapter.notifyDataSetChanged()
    }

    fun removeItem(item: RecyclerItem) {
        try {
            this.adapter.removeItem(item)
            updateSeparatorPolicy(null,item, null)
        } catch (e: Exception) {
            Log.e("Unable to remove items.")
            Log.e(e)
        }

        updateEmptyView()
    }

    fun getIdForItem(item: RecyclerItem): Long {
        return -1L
    }

    open fun drawFirstItemSeparatorIfSection(): Boolean {
        return false
    }

    open fun replaceItems(
        items: ArrayList<RecyclerItem>?,
        notifyDataSetChanged: Boolean = true
    ) {
        // A null list is handled as clearItems, which also updates the empty view.
        if (items == null) {
            this.clearItems()
            this.sectionCount = 0
        } else {
            try {
                this.adapter.replaceItems(items, notifyDataSetChanged)
                // The count is rebuilt from the new list alone rather than added to the old total.
                this.sectionCount = 0
                updateSeparatorPolicy(null, null, items)
            } catch (ex: Exception) {
                Log.e("Unable to replace items")
                Log.e(ex)
            }
            this.updateEmptyView()
        }
    }

    fun hasFixedSize(): Boolean {
        return false
    }

    fun hasStableIds(): Boolean {
        return false
    }



    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val headerView = inflater?.inflate(this.recyclerLayout, container, false)
        this.recyclerView = headerView?.findViewById<View>(this.recyclerViewId) as RecyclerView

        val layoutManager = getNewLayoutManager()

        this.recyclerView?.layoutManager = layoutManager
        this.recyclerView?.adapter = this.adapter
        this.recyclerView?.setHasFixedSize(this.hasFixedSize())
        // Sticky sections are switched on only after the adapter is attached to the RecyclerView.
        if (this.hasStickySections()) {
            this.adapter.setStickySections()
        }

        // Only linear managers, GridLayoutManager included as a subclass, get the scroll listener;
        // with any other manager the adapter receives no scroll events.
        if (layoutManager is LinearLayoutManager) {
            this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    this@ReRecyclerFragmentTemplate.adapter.onScrolled(recyclerView, dx, dy)
                }
            })
        }

        // Hook called once the adapter, layout manager and scroll listener are in place.
        this.onAdapterSet()

        if (getEmptyViewId() != NO_EMPTY_ID) {
            this.emptyView = headerView.findViewById(getEmptyViewId())
            this.updateEmptyView()
        }
        return headerView
    }

    open fun getNewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    fun onAdapterSet() {

    }

    open fun hasStickySections(): Boolean {
        return false
    }

    fun getEmptyViewId(): Int {
        return NO_EMPTY_ID
    }

    // -1502 is the view type of the pagination row
    override fun onItemClickInternal(
        representedObject: Any?,
        viewHolder: EIRecyclerViewHolder,
        item: RecyclerItem
    ) {
        // A click on the pagination row (view type -1502) first asks the adapter to refresh
        // pagination, then still reaches onItemClick like any other row.
        if (viewHolder.itemViewType == -1502) {
            this.adapter.refreshPagination()
        }
        this.onItemClick(representedObject, viewHolder, item)
    }

    /**
     * The message is handed straight to the adapter for its pagination row.
     */
    fun setPaginationOnErrorMode(message:String) {
        this.adapter.setPaginationOnErrorMode(message)
    }

    companion object {
        /**
         * Zero means no empty view, since Android never assigns 0 as a resource id.
         */
        const val NO_EMPTY_ID = 0
    }
}
