/*
 * Hosts a ViewPager linked to a TabLayout, using the default layout and ids unless a subclass
 * overrides the id getters. onCreateView gets a pager adapter from the subclass, attaches it,
 * links the tabs to the pager and registers this fragment for tab events. Reselecting the current
 * tab scrolls that page to its top. The adapter and pager are held only while the view exists.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.R;
import com.google.android.material.tabs.TabLayout;

public abstract class TabLayoutFragmentBase extends FragmentBase implements TabLayout.OnTabSelectedListener {

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;

    public abstract ViewPagerAdapter getViewPagerAdapter();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_tablayout_layout;
    }

    public int getViewPagerId() {
        return R.id.view_pager;
    }

    public int getTabLayoutId() {
        return R.id.tab_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // getViewPagerAdapter is called once each time the view is created.
            this.adapter = this.getViewPagerAdapter();
            this.viewPager = view.findViewById(this.getViewPagerId());
            this.viewPager.setAdapter(adapter);

            TabLayout tabLayout = view.findViewById(this.getTabLayoutId());
            tabLayout.setupWithViewPager(viewPager);
            // Only reselection has behaviour. Selecting and unselecting a tab are left empty for
            // subclasses.
            tabLayout.addOnTabSelectedListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        this.adapter = null;
        // Both references are dropped with the view, so the tab callbacks and pager methods must
        // not rely on them afterwards.
        this.viewPager = null;
        super.onDestroyView();
    }

    /*
    TAB LAYOUT LISTENER PART
    */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // The tabs come from setupWithViewPager, so a tab's position is also its page index in the
        // adapter.
        if (this.adapter != null)
            this.adapter.scrollToTop(tab.getPosition());
    }

    public void returnToFirstElement() {
        // viewPager is set only between onCreateView and onDestroyView. Outside that range this
        // throws a NullPointerException.
        this.viewPager.setCurrentItem(0);
    }

    public void setPosition(int position) {
        this.viewPager.setCurrentItem(position);
    }
}
