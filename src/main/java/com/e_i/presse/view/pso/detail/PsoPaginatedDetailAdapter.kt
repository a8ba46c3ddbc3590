/*
 * Supplies one detail fragment per URL in detailUrlList to a ViewPager2, passing each fragment its
 * URL and the search-screen flag.
 */
package com.e_i.presse.view.pso.detail

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PsoPaginatedDetailAdapter(private val wasOpenedFromSearchScreen:Boolean, fragment: Fragment):
    FragmentStateAdapter(fragment) {

    /**
     * Setting the list refreshes every page; null gives zero pages.
     */
    var detailUrlList : List<String>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun createFragment(position: Int): Fragment {
        val detailFragment = PsoDetailFragment()
        // Positions come from getItemCount, so the list is non-null here.
        detailFragment.detailUrl = detailUrlList!![position]
        detailFragment.wasOpenedFromSearchScreen = wasOpenedFromSearchScreen
        return detailFragment
    }

    override fun getItemCount(): Int {
        return detailUrlList?.size ?: 0
    }
}
