/*
 * Pager adapter base that adds a title for each position, shown as the tab text.
 */
package com.e_i.presse.view.common

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class TabLayoutViewPagerAdapterBase(fragment: Fragment) : FragmentStateAdapter(fragment) {

    abstract fun getItemTitle(position: Int): String
}
