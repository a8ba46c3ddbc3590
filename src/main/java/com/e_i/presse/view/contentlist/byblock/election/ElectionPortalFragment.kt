/*
 * Shows the election portal as a paged list of blocks, built on the shared list-by-block base.
 * createViewModel hands menu and electionPortalConfiguration to the view model factory, so both
 * fields must be set before that call. Once the view model's menu LiveData delivers a non-null
 * group, the adapter gets it as its portal menu. Link clicks from the adapter go to the host
 * listener only if it implements Listener.
 */
package com.e_i.presse.view.contentlist.byblock.election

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
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.ListByBlockFragmentBase

open class ElectionPortalFragment : ListByBlockFragmentBase<ElectionPortalAdapter, ElectionPortalViewModel>(), ElectionPortalAdapter.Listener {

    var menu: MenuListByBlock? = null

    var electionPortalConfiguration: ElectionPortalConfiguration? = null

    override fun addPagedListCallback(pagedList: PagedList<ItemBase?>) {
        // The callback is held weakly, so the paged list does not keep it alive; the null previous
        // snapshot means no past changes are replayed to it.
        pagedList.addWeakCallback(null, pagedListCallback)
    }

    override fun createViewModel() {
        val factory = ElectionPortalViewModel.Factory(
            menu, electionPortalConfiguration, BaseApplication.getApplication()
        )
        // The provider is scoped to this fragment and uses the factory only when no instance
        // exists yet, so changing menu or configuration later does not reach an existing view
        // model.
        viewModel = ViewModelProvider(this, factory)[ElectionPortalViewModel::class.java]
    }

    // Width in dp of the list, or of the screen while the list is not measured yet
    override fun getAvailableWidth(): Int {
            val density: Float = resources.displayMetrics.density
            // Falls back to the full screen width while the list is missing or not measured; for
            // example 1080 px at density 2.625 gives 411 dp.
            val widthPixels =
                if (recyclerView == null || recyclerView!!.measuredWidth == 0) Resources.getSystem().displayMetrics.widthPixels else recyclerView!!.measuredWidth
            return (widthPixels / density).toInt()
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads data here only when the fragment is marked visible to the user; the menu observer
        // below is tied to the view lifecycle, so it stops when the view is destroyed.
        if (userVisibleHint) {
            refresh(false)
        }
        (viewModel as ElectionPortalViewModel).electionPortalMenuLiveData.observe(viewLifecycleOwner) { menuGroup ->
            if (menuGroup != null) {
                (adapter as ElectionPortalAdapter).portalMenu = menuGroup
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The user path is set before the base class builds the view.
        setUserPath(UserPath.LIST)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * If the host listener does not implement Listener, the click is dropped.
     */
    override fun userHasClickedOnLink(url: String, title: String) {
        (listener as? Listener)?.userHasClickedOnLink(url, title)
    }

    override fun getListByBlockAdapter(
        adLoaderHelper: DfpAdLoaderHelper?,
        taboolaLoaderHelper: TaboolaLoaderHelper,
        positionMap: SparseIntArray?
    ): ElectionPortalAdapter {
        // The fragment is passed in two listener slots, and the adapter also gets the portal
        // configuration.
        return ElectionPortalAdapter(
            adLoaderHelper,
            taboolaLoaderHelper,
            this,
            this,
            positionMap,
            electionPortalConfiguration
        )
    }

    override fun getRecyclerViewId(): Int {
        return R.id.content_list_recyclerview
    }

    override fun shouldFragmentChangeStatusBarState(): Boolean {
        return false
    }

    override fun tagContentOpening(content: ContentLight?) {
        viewModel.tagContentOpening(content)
    }

    /**
     * Deliberately does nothing for this screen.
     */
    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {}
}
