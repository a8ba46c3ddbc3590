package com.ei.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ei.adapters.EIRecyclerViewAdapter
import com.ei.adapters.items.RecyclerItem
import com.ei.utils.Log
import com.ei.views.recycler.EIRecyclerViewHolder
import kotlin.math.min

/**
 * Scroll listener that pins the current section header above a vertical RecyclerView. The
 * section's cellView is moved into a holder layout drawn over the list, and moved back into its
 * own row when the section changes or is cleared.
 */
class ReStickySectionHandler(
    val adapter: EIRecyclerViewAdapter
) : RecyclerView.OnScrollListener() {

    private var recyclerView: RecyclerView? = null

    private var stickyHolderLayout: ViewGroup? = null

    private var stickySectionViewHolder: EIRecyclerViewHolder? = null

    /**
     * Adapter position of the pinned section, or -1 when nothing is pinned.
     */
    private var sectionPosition = -1

    /**
     * Add a [View] to a parent if it is a [ViewGroup]
     * @param parent The parent view group where to add the [child]
     * @param child The child view to add to the [parent]
     */
    private fun addViewToParent(parent: ViewGroup?, child: View?) {
        if (parent != null) {
            try {
                // addView throws IllegalStateException if the child still has a parent. In that
                // case the error is logged and the child stays where it was.
                parent.addView(child)
            } catch (e: IllegalStateException) {
                Log.e("The specified child already has a parent! (but parent was removed!)")
            }
        }
    }

    /**
     * Clear the actual section.
     */
    private fun clearSection() {
        this.stickySectionViewHolder?.let {
            Log.d("clearSection")
            resetSection(it)
            // Hidden by alpha instead of being removed, so the holder layout keeps its place for
            // the next section.
            stickyHolderLayout?.alpha = 0f
            stickySectionViewHolder = null
            sectionPosition = -1
        }
    }

    /**
     * Create a container layout for the section
     * @param width The width of the container
     * @param heigth The height of the container
     */
    private fun createContainer(width: Int, heigth: Int): FrameLayout {
        val containerLayout = FrameLayout(adapter.recyclerView.context)
        val layoutParams = ViewGroup.MarginLayoutParams(width, heigth)
        containerLayout.layoutParams = layoutParams
        return containerLayout
    }

    /**
     * Ensure the section has a parent
     */
    private fun ensureSectionParent() {
        // Needs a pinned holder with a cellView, or cv!! throws. The row keeps the cell's measured
        // size while the cell is shown in the holder layout.
        val cv = this.stickySectionViewHolder?.cellView
        this.stickySectionViewHolder?.itemView?.layoutParams?.width =
            cv!!.measuredWidth
        this.stickySectionViewHolder?.itemView?.layoutParams?.height =
            cv!!.measuredHeight
        // Remove the cv from its older parent.
        removeViewFromParent(cv)
        // Add the new section to the new parent.
        addViewToParent(stickyHolderLayout, cv)
    }

    /**
     * @param position The viewHolder position into the recyclerview
     */
    private fun getSectionViewHolder(position: Int): EIRecyclerViewHolder? {
        var sectionHolder: EIRecyclerViewHolder? =
            recyclerView?.findViewHolderForAdapterPosition(position) as EIRecyclerViewHolder?
        if (sectionHolder == null) {
            // The view holder has not been found from visible holders, so create a new one :-)
            val parent = recyclerView
            if (parent != null) {
                // A section that is off-screen gets a new holder. It is bound and measured at the
                // list's width with unbounded height, so it can be shown without being laid out in
                // the list.
                sectionHolder = adapter.createViewHolder(parent, adapter.getItemViewType(position)) as EIRecyclerViewHolder
                if (sectionHolder != null) {
                    adapter.bindViewHolder(sectionHolder, position)
                    val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
                    val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
                    sectionHolder.cellView?.measure(widthSpec, heightSpec)
                }
            }
        }
        return sectionHolder
    }

    /**
     * @param adapterPositionParam The adapter position to look from, or null / -1 for the first visible item
     */
    private fun getStickyPosition(adapterPositionParam: Int?): Int {
        var adapterPosition = adapterPositionParam ?: -1
        if (adapterPosition == -1) {
            adapterPosition = layoutManager.findFirstVisibleItemPosition()
            // At position 0, nothing is pinned until the first row has scrolled partly above the
            // top.
            if (adapterPosition == 0 && !hasStickySectionsTranslated(0)) {
                // The first section hasn't been translated yet, so don't pin any section
                return -1
            }
        }
        // Converts the section that getLastSection finds into its index in adapter.items, or -1 if
        // there is none.
        val section: RecyclerItem? = adapter.getLastSection(adapterPosition)
        return if (section == null) {
            -1
        } else adapter.items.indexOf(section)
    }

    /**
     * @param position The [RecyclerView.ViewHolder] position into the RecyclerView
     * @return `true` if the section holder has been translated
     */
    private fun hasStickySectionsTranslated(position: Int): Boolean {
        val holder = recyclerView?.findViewHolderForAdapterPosition(position)
        // A negative y means the row's top has moved above the list's top edge.
        return holder != null && holder.itemView.y < 0
    }

    private fun initStickySectionsHolderLayout() {
        val parent = getParent(recyclerView)
        val rvWidth = recyclerView?.layoutParams?.width ?: 0
        val rvHeight = recyclerView?.layoutParams?.height ?: 0
        val stickySectionContainer = createContainer(rvWidth, rvHeight)

        // Wrap the RecyclerView in a container that also holds the sticky section layout
        parent?.addView(stickySectionContainer)
        removeViewFromParent(recyclerView)
        stickySectionContainer.addView(recyclerView)
        stickyHolderLayout = createContainer(recyclerView?.layoutParams?.width ?: 0, ViewGroup.LayoutParams.WRAP_CONTENT)
        stickySectionContainer.addView(stickyHolderLayout)
        updateOrClearSection()
    }

    /**
     * Remove a [View] from a parent if it is a [ViewGroup]
     * @param child The child view to remove from the [parent]
     */
    private fun removeViewFromParent(child: View?) {
        val parent = child?.parent
        if (parent is ViewGroup) {
            parent.removeView(child)
        }
    }

    /**
     * Reset a section
     * ([stickyHolderLayout] is no longer the parent of this section's itemView, recover holder.itemView's
     * child to holder.itemView)
     * @param section The section
     */
    private fun resetSection(section: EIRecyclerViewHolder) {
        val cv = section.cellView
        // Remove the cv from its older parent.
        removeViewFromParent(cv)
        // Add the new section to the new parent.
        section.itemView?.let { addViewToParent(it as ViewGroup?, cv) }
        // Recycling was switched off while the cell was pinned. It is switched back on once the
        // cell returns to its row.
        section.setIsRecyclable(true)
    }

    /**
     * Swap two sections
     * @param newSection The new section
     */
    private fun swapSection(newSection: EIRecyclerViewHolder?) {
        this.stickySectionViewHolder?.let {
            resetSection(it)
        }
        stickySectionViewHolder = newSection
        // The pinned holder must not be recycled while its cell is shown outside the list.
        newSection?.setIsRecyclable(false)
        ensureSectionParent()
    }

    private fun translateSection() {
        var translationY = 0
        val childCount = recyclerView?.childCount ?: 0
        // The first child of another section below the top pushes the header up by the overlap.
        // For example, with a holder 60 tall and a child top at 40, translationY is -20. With a
        // child top at 80, translationY is min(20, 0) = 0, and the search continues.
        for (i in 0..childCount) {
            val view = recyclerView?.getChildAt(i)
            if (view != null) {
                val newPos = getStickyPosition(recyclerView?.getChildAdapterPosition(view))

                // A visible child of another section pushes the sticky section up when it reaches it.
                if (sectionPosition != newPos && view.top > 0) {
                    val margin = stickyHolderLayout?.measuredHeight ?: 0
                    translationY = min(view.top - margin, 0)
                    if (translationY < 0) {
                        break
                    }
                }
            }
        }
        stickyHolderLayout?.translationY = translationY.toFloat()
    }

    private fun updateOrClearSection() {
        // With an empty adapter, the current pin is neither updated nor cleared.
        if (adapter.itemCount == 0) {
            return
        }
        // Passing -1 asks for the section of the first visible item.
        val newSection = getStickyPosition(-1)

        if (newSection >= 0) {
            updateSection(newSection)
        } else {
            clearSection()
        }
    }

    private fun updateSection(sectionPositionParam: Int) {
        // The holder is swapped only when the section changes, but the translation is recomputed
        // on every scroll.
        if (sectionPosition != sectionPositionParam) {
            // Check if we have set the self, if not, the adapter is not ready, wait until update is called again
            if (stickyHolderLayout != null) {
                stickyHolderLayout?.alpha = 1f
                this.sectionPosition = sectionPositionParam
                val sectionViewHolder = getSectionViewHolder(sectionPositionParam)
                Log.d("swapSection newSectionPosition=$sectionPosition")
                swapSection(sectionViewHolder)
            }
        }
        translateSection()
    }

    fun attachToRecyclerView(parent: RecyclerView?) {
        // Re-attaching first unhooks the previous list and unpins its section. That happens even
        // when the new parent turns out to be null and throws.
        recyclerView?.removeOnScrollListener(this)
        clearSection()
        parent
                ?: throw IllegalStateException("Adapter is not attached to RecyclerView. Enable sticky headers after setting adapter to RecyclerView.")
        recyclerView = parent
        recyclerView?.addOnScrollListener(this)
        initStickySectionsHolderLayout()
    }

    fun detachFromRecyclerView() {
        recyclerView?.removeOnScrollListener(this)
        // The wrapping containers stay in the hierarchy. Only the listener and the reference are
        // dropped.
        recyclerView = null
        Log.d("StickySectionLayout detached")
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Check if any first visible item has a new section or previous section
        updateOrClearSection()
    }

    /**
     * Reads the adapter's own RecyclerView, not the attached recyclerView field.
     */
    private val layoutManager: LinearLayoutManager
        get() = adapter.recyclerView.layoutManager as LinearLayoutManager

    private fun getParent(view: View?): ViewGroup {
        // The cast fails when the view is null or has no ViewGroup parent.
        return view?.parent as ViewGroup
    }

    init {
        val layoutManager = adapter.recyclerView.layoutManager
        // Anything other than a vertical LinearLayoutManager is rejected up front, because
        // positions come from findFirstVisibleItemPosition and the header is pushed along the y
        // axis.
        if (layoutManager !is LinearLayoutManager || layoutManager.orientation != LinearLayoutManager.VERTICAL) {
            throw IllegalArgumentException("Currently, sticky sections are only supported on vertical linearlayout manager.")
        }
    }
}
