/*
 * Hosts a tabbed pager of multimedia formats with a back button. One tab is created for each
 * format whose keyword URL is set in ApplicationData. Every page change is written to a view
 * model, so the selected tab survives when the view is recreated. The first tab shown comes from
 * that stored position when there is one, and otherwise from startFormat.
 */
package com.e_i.presse.view.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.TabLayoutFragmentBase2
import com.e_i.presse.view.common.TabLayoutViewPagerAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType

// ================================================================================
// MARK: - Constructor
// ================================================================================
class MultimediaTabFragment : TabLayoutFragmentBase2<FragmentBaseListener>() {

    /**
     * Used to know which tab is currently selected (do not disturb it to not break current interaction)
     */
    private var viewModel: MultimediaTabFragmentViewModel? = null

    /**
     * Format of the tab to select when the pager is set up
     */
    var startFormat: FormatType? = null

    // ================================================================================
    // TabLayoutFragment
    // ================================================================================
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_tablayout2_with_back_layout
    }

    override fun getViewPagerAdapter(): TabLayoutViewPagerAdapterBase {
        // Tab order is set by the checks below: video, gallery, podcast, desinfox, then long
        // format. Each is added only when its relative URL is neither null nor blank. For example,
        // with a blank image URL the list is [VIDEO, PODCAST, DESINFOX, LONG_FORMAT], so podcast
        // sits at position 1.
        val items: ArrayList<FormatType> = ArrayList()
        ApplicationData.getFormatVideoKeywordRelativeUrl()
            .takeIf { !it.isNullOrBlank() }
            ?.let { items.add(FormatType.VIDEO) }
        ApplicationData.getFormatImageKeywordRelativeUrl()
            .takeIf { !it.isNullOrBlank() }
            ?.let { items.add(FormatType.GALLERY) }
        ApplicationData.getFormatPodcastKeywordRelativeUrl()
            .takeIf { !it.isNullOrBlank() }
            ?.let { items.add(FormatType.PODCAST) }
        ApplicationData.getFormatDesinfoxKeywordRelativeUrl()
            .takeIf { !it.isNullOrBlank() }
            ?.let { items.add(FormatType.DESINFOX) }
        ApplicationData.getFormatLongFormatKeywordRelativeUrl()
            .takeIf { !it.isNullOrBlank() }
            ?.let { items.add(FormatType.LONG_FORMAT) }

        return MultimediaViewPagerAdapter(
            this,
            items
        )
    }

    /**
     * The return inside the let leaves the whole method. A position already kept in the view model
     * therefore overrides startFormat, and onViewCreated restores that position instead.
     */
    override fun handleViewPagerSetup() {
        // Some call occur between fragments disposition but the last tab is still in the view model from a previous call.
        // In this case, we do not want to change the tab index.
        viewModel
            ?.takeIf { it.tabLastPosition != null }
            ?.let { return }

        startFormat
            ?.let {
                // The selection is posted so it runs after the current setup pass, and startFormat
                // is read again at that time. The adapter cast holds because getViewPagerAdapter
                // builds a MultimediaViewPagerAdapter.
                viewPager?.post {
                    viewPager?.let {
                        it.currentItem = (adapter as MultimediaViewPagerAdapter).getPositionForFormat(startFormat!!)
                    }
                }
            }
    }

    // ================================================================================
    // MARK: - Fragment
    // ================================================================================
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Each selected page is recorded in the view model. While viewModel is still null, before
        // onViewCreated assigns it, selections are not stored.
        viewPager?.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel?.let { it.tabLastPosition = position }
            }
        })
        view.findViewById<ImageView>(R.id.back_button)?.let {
            // The listener cast is nullable, so with no listener attached the click does nothing.
            it.setOnClickListener { (listener as FragmentBaseListener?)?.userHasClickedOnBackButton() }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provider is scoped to this fragment, so a recreated view gets back the same view
        // model instance and its stored tab.
        viewModel = ViewModelProvider(this, MultimediaTabFragmentViewModel.Factory()).get(MultimediaTabFragmentViewModel::class.java)
        // Restoring is posted, like the startFormat selection. Nothing is restored on first
        // display, while tabLastPosition is still null.
        viewModel?.tabLastPosition?.let { index ->
            viewPager?.post { viewPager?.currentItem = index }
        }
    }
}
