/*
 * Shows a swipeable series of detail pages, one per URL in detailUrlList, opening on the page at
 * selectedIndex. The caller sets selectedIndex, detailUrlList and wasOpenedFromSearchScreen before
 * the view is created. onCreateView builds the adapter and pager, and onViewCreated gets the
 * ViewModel, gives its list to the adapter and jumps to its lastIndex. Each page change is written
 * back to lastIndex. Because ViewModelProvider returns the existing ViewModel on recreation, the
 * factory arguments only count the first time, and a recreated fragment reopens on the last viewed
 * page.
 */
package com.e_i.presse.view.pso.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener

class PsoPaginatedDetailFragment : FragmentBase<FragmentBaseListener>() {
    private var pager: ViewPager2? = null
    private lateinit var adapter: PsoPaginatedDetailAdapter
    var selectedIndex: Int = 0
    var detailUrlList: List<String> = listOf()
    var wasOpenedFromSearchScreen: Boolean = false

    private lateinit var viewModel: PsoPaginatedDetailViewModel

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_detail_view_pager_layout
    }

    override fun shouldHideBottomNavigationBar(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!

        // The flag is fixed when the adapter is built, so it must be set before onCreateView runs.
        adapter = PsoPaginatedDetailAdapter(wasOpenedFromSearchScreen, fragment = this)

        pager = view.findViewById(R.id.vp_details)
        pager?.adapter = adapter

        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // viewModel is only assigned in onViewCreated, so this guard keeps a page callback
                // fired before then from throwing on the uninitialized lateinit.
                if (::viewModel.isInitialized) {
                    viewModel.lastIndex = position
                }
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(
                this,
                PsoPaginatedDetailViewModel.Factory(
                        lastIndex = selectedIndex,
                        detailUrlList = detailUrlList
                )
        )
                .get(PsoPaginatedDetailViewModel::class.java)

        adapter.detailUrlList = viewModel.detailUrlList
        // Runs after the list is assigned so the target page exists, and smoothScroll false jumps
        // straight there without animating past earlier pages.
        pager?.setCurrentItem(viewModel.lastIndex, false)
    }
}
