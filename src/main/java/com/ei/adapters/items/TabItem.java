package com.ei.adapters.items;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A tab of a tabbed activity: its title, the class name and arguments of the fragment it shows,
 * and that fragment once it has been created.
 */
public class TabItem {

    private final String tabTitle;
    private final String className;
    private final Bundle fragmentArguments;
    private Fragment fragment;

    public TabItem(String tabTitle, String className, Bundle fragmentArguments) {
        this.tabTitle = tabTitle;
        this.className = className;
        this.fragmentArguments = fragmentArguments;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public String getClassName() {
        return className;
    }

    public Bundle getFragmentArguments() {
        return fragmentArguments;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
