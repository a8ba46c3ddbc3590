/*
 * Runs a search screen that pairs a search form with a paged, swipe-refreshable list of
 * leisure-event results and ads. Form events go to the view model, which runs searches and
 * location lookups. Its LiveData sends pages to the adapter, load states to the base-class
 * observers, and category and location lists back to the form. The ad helpers are created lazily
 * and shared with the adapter, follow the fragment's pause and resume, and are released with the
 * view. A pendingSearch set before the view exists picks the Taboola page and is run once when the
 * view is created.
 */
package com.e_i.presse.view.pso.search

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.LoadingFragmentBase.InitialLoadStateObserver
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.SwipeRefreshFragmentBase.FurtherLoadStateObserver
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase
import com.e_i.presse.view.common.CustomToolbar

class PsoSearchFragment : SwipeRefreshWithLoaderFragmentBase<PsoSearchFragment.Listener>(),
    PsoSearchAdapter.Listener,
    PsoSearchAdapter.Provider,
    CustomToolbar.Listener,
    PsoSearchFormView.Listener
{
    companion object
    {
        // Taboola page used when no pending search is set.
        private const val DEFAULT_SEARCH_URL = "/pour-sortir"
    }

    interface Listener : FragmentBaseListener
    {
        fun userHasClickedOnTaboolaContent(url: String?, isOrganic: Boolean)
        fun userHasClickedOnPsoDetailLink(
            detailUrlList: List<String>,
            selectionIndex: Int,
            fromSearchScreen: Boolean
        )
    }

    private var customToolbar: CustomToolbar? = null
    private var searchFormView: PsoSearchFormView? = null
    private var resultRecyclerView: RecyclerView? = null
    private var viewModel: PsoSearchViewModel? = null
    private var adapter: PsoSearchAdapter? = null
    // Search set from outside before the view exists; it is consumed and cleared in onViewCreated,
    // and dropped in onDestroyView so it never reruns on a recreated view.
    var pendingSearch: String? = null

    private var dfpAdLoaderHelper: DfpAdLoaderHelper? = null
    private var taboolaLoaderHelper: TaboolaLoaderHelper? = null

    // Creates the helper on first use and then reuses it. After onDestroyView nulls it, the next
    // call builds a new one, so onResume after a view rebuild still gets a helper.
    private fun requireDfpAdLoaderHelper(): DfpAdLoaderHelper
    {
        if (dfpAdLoaderHelper == null) {
            dfpAdLoaderHelper = DfpAdLoaderHelper(activity)
        }
        return dfpAdLoaderHelper!!
    }

    private fun requireTaboolaLoaderHelper(): TaboolaLoaderHelper
    {
        if (taboolaLoaderHelper == null) {
            taboolaLoaderHelper = TaboolaLoaderHelper(context)
        }
        return taboolaLoaderHelper!!
    }

    // Width in dp for the adapter. It uses the list's measured width once laid out, otherwise the
    // full screen width. For example, 1080 px at density 2.625 gives 411.
    override val availableWidth: Int get()
    {
        resultRecyclerView?.let { recycler ->
            if(recycler.measuredWidth != 0) {
                return (recycler.measuredWidth.toFloat() / resources.displayMetrics.density).toInt()
            }
        }

        return (Resources.getSystem().displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
    }

    override fun handleAnalyticsTag()
    {
        // Tags only after a search URL exists, so a screen with no search sends nothing.
        if(!viewModel?.searchUrl.isNullOrEmpty()) {
            AnalyticsHelper.External.tagPsoSearch(viewModel?.searchUrl)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // The base class may return a null view, so every lookup below is null-safe.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        customToolbar = view?.findViewById(R.id.custom_toolbar)
        searchFormView = view?.findViewById(R.id.search_form)
        resultRecyclerView = view?.findViewById(R.id.rv_results)

        customToolbar?.setListener(this)
        customToolbar?.setToolbarRightButtonVisibility(View.INVISIBLE)
        customToolbar?.setLabelText(R.string.pso_title)

        searchFormView?.listener = this

        // Both ad helpers are created here and handed to the adapter, with this fragment serving
        // as its listener and provider.
        adapter = PsoSearchAdapter(requireDfpAdLoaderHelper(), requireTaboolaLoaderHelper(), this, this)
        resultRecyclerView?.adapter = adapter
        resultRecyclerView?.layoutManager = LinearLayoutManager(view?.context)
        view?.context?.let {
            resultRecyclerView?.setBackgroundColor(ContextCompat.getColor(it, R.color.background))
        }

        return view
    }

    override fun onDestroyView()
    {
        pendingSearch = null

        // Listeners are detached before the views are dropped, so a view that outlives the
        // fragment's view cannot call back into it.
        customToolbar?.setListener(null)
        searchFormView?.listener = null

        customToolbar = null
        searchFormView = null
        resultRecyclerView = null

        // Each helper is released and nulled, so the next require call builds a fresh one for the
        // next view.
        dfpAdLoaderHelper?.onDestroy()
        dfpAdLoaderHelper = null

        taboolaLoaderHelper?.onDestroyView()
        taboolaLoaderHelper = null

        super.onDestroyView()
    }

    override fun onPause()
    {
        requireDfpAdLoaderHelper().onPause()
        super.onPause()
    }

    override fun onResume()
    {
        requireDfpAdLoaderHelper().onResume()
        searchFormView?.handleResetButtons()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val application = BaseApplication.getApplication()
        val factory = PsoSearchViewModel.Factory(application)
        // The view model is scoped to the fragment, so it and its LiveData survive view
        // recreation; observers are tied to viewLifecycleOwner so they are removed with the view.
        viewModel = ViewModelProvider(this, factory).get(PsoSearchViewModel::class.java)

        // Must run before pendingSearch is cleared below, because it reads that value to choose
        // the page.
        setTaboolaPage()

        // Null page lists are ignored, so the adapter keeps its last content.
        viewModel?.pagedList?.observe(viewLifecycleOwner, {
            it?.let {
                adapter?.submitList(it)
            }
        })

        viewModel?.initialLoadState?.observe(viewLifecycleOwner, InitialLoadStateObserver())
        viewModel?.furtherLoadState?.observe(viewLifecycleOwner, FurtherLoadStateObserver())

        viewModel?.getCategoryLiveData()?.observe(viewLifecycleOwner, Observer {
            it?.let {
                searchFormView?.setCategories(it)
            }
        })

        viewModel?.getLocationsLiveData()?.observe(viewLifecycleOwner, Observer {
            it?.let {
                searchFormView?.setLocations(it)
            }
        })

        // The pending search runs once and is then cleared, so a later onViewCreated does not
        // repeat it.
        if (!pendingSearch.isNullOrEmpty()) {
            viewModel?.performSearch(pendingSearch)
            pendingSearch = null
        }
    }

    override fun updateSearchForm(searchParameters: SearchParameters)
    {
        searchFormView?.setParameters(searchParameters)
        // Keeps the view model's page size in line with the parameters now shown in the form.
        viewModel?.psoPageSize = searchParameters.pageSize
    }

    // Builds the list of detail URLs from the currently loaded page list and opens the clicked
    // one. Items that are not LeisureEventItem, such as ads, are skipped.
    override fun userHasClickedOnResult(resultUrl: String)
    {
        viewModel?.let { viewModel ->
            viewModel.pagedList?.let { pagedList ->
                pagedList.value?.let { list ->
                    val itemList = list.filterIsInstance(LeisureEventItem::class.java)

                    if (itemList.isNotEmpty()) {

                        val urlList = mutableListOf<String>()

                        // Duplicates are dropped in first-seen order. For example, URLs A, B, A, C
                        // become [A, B, C], and clicking C passes index 2.
                        itemList.forEach { item ->
                            if (!urlList.contains(item.leisureEvent.url)) {
                                urlList.add(item.leisureEvent.url)
                            }
                        }

                        listener?.userHasClickedOnPsoDetailLink(urlList.toList(), urlList.indexOf(resultUrl), true)
                    }
                }
            }
        }
    }

    override fun userHasClickedOnSearch(searchParameter: SearchParameters)
    {
        viewModel?.performSearch(searchParameter)
    }

    override fun userHasSearchedLocation(searchedText: String)
    {
        viewModel?.searchLocations(searchedText)
    }

    override fun scrollFragmentToTop()
    {
        resultRecyclerView?.smoothScrollToPosition(0)
    }

    private fun setTaboolaPage()
    {
        // Falls back to DEFAULT_SEARCH_URL when pendingSearch is null or empty.
        requireTaboolaLoaderHelper().setTaboolaPage(isHomepage = false,
            pendingSearch.let { if (it.isNullOrEmpty()) DEFAULT_SEARCH_URL else pendingSearch!! }
        )
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_pso_search

    override fun getAdapter(): PagedListWithLoaderAdapterBase<*>? = adapter

    override fun getNoDataView(): Int = R.id.no_data_view

    override fun getLoadingView(): Int = R.id.loading_view

    override fun getNetworkErrorView(): Int = R.id.no_network_view

    override fun getSwipeRefreshLayout(): Int = R.id.swipe_refresh_layout

    override fun shouldHideBottomNavigationBar(): Boolean = true

    // Swipe-to-refresh asks the view model to reload the search, passing true.
    override fun onRefresh()
    {
        viewModel?.refresh(true)
    }

    override fun userHasClickedOnTaboolaContent(url: String?, isOrganic: Boolean)
    {
        listener?.userHasClickedOnTaboolaContent(url, isOrganic)
    }

    override fun userHasClickedOnToolbar() {
        // Nothing
    }

    override fun userHasClickedOnRightButton() {
        // Nothing
    }

    // Back navigation is left to the host listener.
    override fun userHasClickedOnBackButton() {
        listener?.userHasClickedOnBackButton()
    }
}
