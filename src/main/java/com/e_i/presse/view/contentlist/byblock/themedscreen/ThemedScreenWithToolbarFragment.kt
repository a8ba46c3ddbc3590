/*
 * A ThemedScreenFragment variant with a CustomToolbar. onCreateView finds the toolbar, registers
 * this fragment as its listener and offsets the pull-to-refresh indicator. onActivityCreated
 * refreshes the list when the fragment is visible and labels the toolbar from the menu title.
 * onDestroyView unregisters and drops the toolbar. A toolbar tap scrolls the list to the top, and
 * a back tap is forwarded to the host listener.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedList

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.ListByBlockFragmentBase
import com.e_i.presse.view.common.CustomToolbar
import com.e_i.presse.view.utils.MenuUtils

class ThemedScreenWithToolbarFragment : ThemedScreenFragment(), CustomToolbar.Listener {

    // region Private Properties

    // Controls

    private var toolbar: CustomToolbar? = null

    // endregion

    // region Fragment Implementation

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Refresh
        if (userVisibleHint) {
            // Refreshes only when the fragment is currently visible to the user.
            refresh(false)
        }

        // Controls
        toolbar?.setLabelText(MenuUtils.getMenuTitle(menu))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        if (view != null) {
            // Controls
            toolbar = view.findViewById(R.id.custom_toolbar)
            toolbar?.setListener(this)
            // INVISIBLE hides the right button but keeps the space it takes up in the toolbar.
            toolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
            toolbar?.let {
                val toolbarHeight = it.height
                // Changes only the start offset to the toolbar height and keeps the existing end
                // offset; the false argument turns scaling off.
                swipeRefreshLayout.setProgressViewOffset(false, toolbarHeight, swipeRefreshLayout.progressViewEndOffset)
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Controls
        toolbar?.setListener(null)
        // onCreateView assigns the toolbar again; every use goes through ?., so a missing toolbar
        // is simply skipped.
        toolbar = null

        super.onDestroyView()
    }

    /**
     * onCreateView looks up R.id.custom_toolbar in this layout.
     */
    override fun getFragmentLayout() = R.layout.fragment_content_list_with_toolbar

    override fun addPagedListCallback(pagedList: PagedList<ItemBase>) {

    }

    override fun shouldFragmentChangeStatusBarState(): Boolean {
        return true
    }

    // endregion

    // region ContentListFragmentBase Implementation

    override fun tagContentOpening(content: ContentLight?) {

    }

    // endregion

    // region CustomToolbar.Listener Implementation

    override fun userHasClickedOnToolbar() {
        // Controls
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun userHasClickedOnRightButton() {

    }

    // endregion

    // region ListByBlockFragment Implementation

    override fun shouldSquareHeaderBeDisplayed(): Boolean {
        return false
    }

    /**
     * The cast to ListByBlockFragmentBase.Listener? makes a null listener skip the call, while a
     * listener of another type would throw ClassCastException.
     */
    override fun userHasClickedOnBackButton() {
        // Listener
        (listener as ListByBlockFragmentBase.Listener?)?.userHasClickedOnBackButton()
    }

    // endregion
}
