/*
 * Shows the same election portal inside a layout with its own toolbar. After the base view is
 * inflated it finds the toolbar, listens to it, and hides its right button. Once the view exists
 * it puts the menu title on the toolbar. The back button is forwarded to the host, and a tap on
 * the toolbar scrolls the list to the top. The listener set in onCreateView is cleared in
 * onDestroyView.
 */
package com.e_i.presse.view.contentlist.byblock.election

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedList

import com.e_i.presse.R
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.common.CustomToolbar
import com.e_i.presse.view.utils.MenuUtils

class ElectionPortalWithToolbarFragment : ElectionPortalFragment(), CustomToolbar.Listener {

    private var toolbar: CustomToolbar? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (rootView != null) {
            toolbar = rootView.findViewById(R.id.custom_toolbar)
            toolbar?.setListener(this)
            // INVISIBLE hides the button but keeps its space in the toolbar layout.
            toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
            toolbar?.let {
                // Moves the refresh spinner's start offset to the toolbar height and keeps its end
                // offset.
                swipeRefreshLayout.setProgressViewOffset(false, it.height, swipeRefreshLayout.progressViewEndOffset)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        // Clearing the listener and reference first keeps the destroyed view from holding on to
        // this fragment.
        toolbar?.setListener(null)
        toolbar = null
        super.onDestroyView()

    }

    /**
     * The empty override means this variant registers no callback on the paged list.
     */
    override fun addPagedListCallback(pagedList: PagedList<ItemBase?>) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set once the view exists; if the layout has no toolbar, this does nothing.
        toolbar?.setLabelText(MenuUtils.getMenuTitle(menu))
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_content_list_with_toolbar
    }

    override fun shouldFragmentChangeStatusBarState(): Boolean {
        return true
    }

    override fun userHasClickedOnBackButton() {
        (listener as? Listener)?.userHasClickedOnBackButton()
    }

    override fun userHasClickedOnRightButton() {}
    override fun userHasClickedOnToolbar() {
        // Scrolls back to the first item with an animation.
        recyclerView?.smoothScrollToPosition(0)
    }
}
