/*
 * Hosts the themed block list. It builds its view model from menu, creates a ThemedListAdapter
 * with itself as both listener and provider, and handles that adapter's callbacks. Each click or
 * scroll inside a nested cell is first saved as a (subPosition, position) pair in the view model.
 * Clicks are then resolved against the current paged list: position picks the row and subPosition
 * picks the content inside it. The result is passed on to the fragment's listener and to tagging.
 * menu must be set before createViewModel runs, because the factory reads it only at that point.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import android.content.res.Resources
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.repository.content.`object`.CustomBlockItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.ListByBlockFragmentBase

open class ThemedScreenFragment: ListByBlockFragmentBase<
        ThemedListAdapter,
        ThemedScreenFragmentViewModel
        >(), ThemedListAdapter.Listener {

    // Read only when the view model factory is built. ViewModelProvider returns an existing view
    // model for this owner, so changing menu later does not reach a view model that is already
    // created.
    var menu: MenuListByBlock? = null

    override fun addPagedListCallback(pagedList: PagedList<ItemBase>) {
        // Passing null as the previous snapshot means no earlier list is compared. The callback is
        // held weakly by the PagedList.
        pagedList.addWeakCallback(null, getPagedListCallback())
    }

    override fun createViewModel() {
        val factory = ThemedScreenFragmentViewModel.Factory(
            menu = menu,
            application = BaseApplication.getApplication()
        )

        this.viewModel = ViewModelProvider(this, factory).get(ThemedScreenFragmentViewModel::class.java)
    }

    // Gives the width in dp. The recycler's measured width is used once it has been measured,
    // otherwise the full screen width. For example, 1080 px at density 3.0 gives 360.
    override fun getAvailableWidth(): Int {
        val displayMetrics = resources.displayMetrics
        var widthInPixels = Resources.getSystem().displayMetrics.widthPixels
        recyclerView?.let {
            if (it.measuredWidth != 0) {
                widthInPixels = it.measuredWidth
            }
        }
        return (widthInPixels / displayMetrics.density).toInt()
    }

    override fun getRecyclerViewId() = R.id.content_list_recyclerview

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only a fragment currently marked visible to the user refreshes at this point.
        if (userVisibleHint) {
            refresh(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set before super so that it is already in place during the base view creation. It is
        // later passed along when content is opened.
        userPath = UserPath.LIST
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun userHasClickedOnCustomContent(subPosition: Int, position: Int) {
        viewModel?.setPosition(subPosition, position)
        val elements = viewModel?.pagedList?.value
        // The bounds checks guard against indices that no longer match the current page contents.
        if (elements != null && !elements.isEmpty() && position >= 0 && position < elements.size) {
            (elements[position] as? CustomBlockItem)?.let { customBlockItem ->
                customBlockItem.contentLights?.let { contentLights ->
                    if (subPosition in contentLights.indices) {
                        // indexOf returns the first equal element, so if a content appears twice
                        // the index passed on can be smaller than subPosition.
                        contentLights[subPosition]?.let {
                            (listener as? Listener)?.userHasClickedOnContent(
                                contentLights,
                                contentLights.indexOf(element = it),
                                userPath
                            )
                            tagContentOpening(content = it)
                        }
                    }
                }
            }
        }
    }

    // The lookup is the same as for a content click, but only the single chosen content is
    // forwarded, and it is tagged as a read-later click.
    override fun userHasClickedOnCustomReadLater(subPosition: Int, position: Int) {
        viewModel?.setPosition(subPosition, position)
        val elements = viewModel?.pagedList?.value
        if (elements != null && !elements.isEmpty() && position >= 0 && position < elements.size) {
            (elements[position] as? CustomBlockItem)?.let { customBlockItem ->
                customBlockItem.contentLights?.let { contentLights ->
                    if (subPosition in contentLights.indices) {
                        contentLights[subPosition]?.let {
                            (listener as? Listener)?.userHasClickedOnReadLaterButton(it)
                            viewModel?.tagClickOnReadLaterButton(it)
                        }
                    }
                }
            }
        }
    }

    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        // Tagging happens before the listener is told.
        viewModel?.tagLibraMemoriaOpening()
        (listener as? Listener)?.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }

    override fun getListByBlockAdapter(
        adLoaderHelper: DfpAdLoaderHelper?,
        taboolaLoaderHelper: TaboolaLoaderHelper,
        positionMap: SparseIntArray?
    ): ThemedListAdapter {
        // The fragment serves as both listener and provider, so the adapter's events and data
        // requests come back here.
        return ThemedListAdapter(
            dfpAdLoaderHelper = adLoaderHelper,
            taboolaLoaderHelper = taboolaLoaderHelper,
            listener = this,
            provider = this,
            positionMap = positionMap,
            shouldSquareHeaderBeDisplayed = shouldSquareHeaderBeDisplayed()
        )
    }

    override fun shouldFragmentChangeStatusBarState() = false

    override fun userHasScrolled(subPosition: Int, position: Int) {
        // A scroll is only recorded in the view model. Nothing is forwarded to the fragment's
        // listener.
        viewModel?.setPosition(subPosition, position)
    }

    /**
     * should block title be squared
     * @return true if square header, else false
     */
    open fun shouldSquareHeaderBeDisplayed() = true

    // Called with each content opened from a nested cell.
    override fun tagContentOpening(content: ContentLight?) {
        viewModel?.tagContentOpening(content)
    }

}
