/*
 * Sets up a tabbed screen in which a ViewPager2 shows the subclass's pages and a TabLayout shows
 * their titles. onCreateView builds the adapter, gives it to the pager, runs the subclass hook,
 * then links the tabs to the pager through TabLayoutMediator. Subclasses supply the adapter and
 * may replace the hook and the view ids. Reselecting a tab asks that tab's page to scroll to the
 * top.
 */
package com.e_i.presse.view.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

abstract class TabLayoutFragmentBase2<T: FragmentBaseListener>: FragmentBase<T>(), TabLayout.OnTabSelectedListener {

    var viewPager: ViewPager2? = null

    var adapter: TabLayoutViewPagerAdapterBase? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        // The adapter is stored in a field because the mediator's title callback reads it later,
        // each time a tab is configured.
        this.adapter = getViewPagerAdapter()

        // Locate the ViewPager
        this.viewPager = view.findViewById(getViewPagerId())

        // Set the adapter
        viewPager?.adapter = adapter

        // The hook runs after the pager has its adapter and before the tabs are attached.
        handleViewPagerSetup()

        // Locate the TabLayout
        val tabLayout: TabLayout = view.findViewById(getTabLayoutId())
        tabLayout.addOnTabSelectedListener(this)

        // The two flags make the tabs refresh when the adapter's data changes and make tab clicks
        // scroll the pager smoothly.
        TabLayoutMediator(tabLayout, viewPager!!, true, true ) { tab, position ->
            tab.text = adapter!!.getItemTitle(position)
        }.attach()

        return view
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_tablayout2_layout
    }

    abstract fun getViewPagerAdapter(): TabLayoutViewPagerAdapterBase

    open fun handleViewPagerSetup() {} // for subclass

    open fun getTabLayoutId(): Int {
        return R.id.tab_layout
    }

    open fun getViewPagerId(): Int {
        return R.id.view_pager
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // ViewPager2's FragmentStateAdapter tags its fragments "f" + item id
            val fragment = childFragmentManager.findFragmentByTag("f" + tab.position)
            if (fragment is ScrollToTopInterface) {
                fragment.scrollFragmentToTop()
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
}
