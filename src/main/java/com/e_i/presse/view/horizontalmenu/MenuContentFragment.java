package com.e_i.presse.view.horizontalmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuFrontPage;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.ScrollToTopInterface;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the horizontal menu of the selected front page over a pager of its pages (the first one is the front page).
 */
public class MenuContentFragment extends FragmentBase<MenuContentFragment.Listener> implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, ScrollToTopInterface {

    public interface Listener extends FragmentBaseListener {
    }

    private MenuContentFragmentViewModel viewModel;
    private MenuPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    // true while the user drags the pager (a page change is then a swipe, otherwise a click on a tab)
    private boolean isUserDragging = false;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_menu_content_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            View statusBarView = view.findViewById(R.id.status_bar_view);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = ViewUtils.INSTANCE.getStatusBarHeight(view.getContext());
            statusBarView.setLayoutParams(layoutParams);

            adapter = new MenuPagerAdapter(getChildFragmentManager());
            viewPager = view.findViewById(R.id.view_pager);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);

            tabLayout = view.findViewById(R.id.tab_layout);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this, new MenuContentFragmentViewModel.Factory(BaseApplication.getApplication())).get(MenuContentFragmentViewModel.class);

        viewModel.getGlobalConfiguration().observe(getViewLifecycleOwner(), globalConfiguration -> {
            if (globalConfiguration != null && adapter != null) {
                adapter.setElectionConfiguration(globalConfiguration.getElectionConfiguration());
            }
        });

        viewModel.getMenu().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.getData() != null && adapter != null) {
                displayMenus(resource.getData());
            }
        });

        // The horizontal menu depends on the selected front page
        viewModel.getSelectedFrontPageLiveDate().observe(getViewLifecycleOwner(), frontPageLayout -> viewModel.refreshMenu());
    }

    private void displayMenus(List<MenuBase> menus) {
        // the front page of the selected edition comes first, then the pages of the horizontal menu
        MenuFrontPage frontPage = new MenuFrontPage(getString(R.string.tab_home));
        FrontPageLayout selectedFrontPage = viewModel.getSelectedFrontPageLiveDate().getValue();
        if (selectedFrontPage != null) {
            frontPage.setUrl(selectedFrontPage.getUrl());
        }
        List<MenuBase> pages = new ArrayList<>();
        pages.add(frontPage);
        pages.addAll(menus);
        adapter.setMenus(pages);
        tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        int lastPosition = viewModel.getLastPosition();
        if (lastPosition < adapter.getCount() && viewPager.getCurrentItem() != lastPosition) {
            viewPager.setCurrentItem(lastPosition, false);
        }
    }

    @Override
    public void onDestroyView() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        viewPager = null;
        tabLayout = null;
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Tags the arrival on the page at the given position from the page at the previous position.
     */
    private void tagPageChange(int position, boolean isClick) {
        if (viewModel == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        int previousPosition = viewModel.getLastPosition();
        MenuBase menu = adapter.getItemData(position);
        if (previousPosition != position && previousPosition < adapter.getCount() && menu.getTagInformation() != null
                && adapter.getItemData(previousPosition).getTagInformation() != null) {
            String title = menu.getTitle() != null ? menu.getTitle() : "";
            String url = adapter.getPageUrl(position) != null ? adapter.getPageUrl(position) : "";
            String sourceUrl = adapter.getPageUrl(previousPosition) != null ? adapter.getPageUrl(previousPosition) : "";
            if (isClick) {
                viewModel.tagClick(title, url, sourceUrl);
            } else {
                viewModel.tagSwipe(title, url, sourceUrl);
            }
        }
    }

    // region TabLayout.OnTabSelectedListener
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (adapter != null) {
            adapter.fragmentReselected(tab.getPosition());
        }
    }
    // endregion

    // region ViewPager.OnPageChangeListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tagPageChange(position, !isUserDragging);
        if (viewModel != null) {
            viewModel.setLastPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            isUserDragging = false;
        }
    }
    // endregion

    /**
     * Scrolls the displayed page to its top.
     */
    @Override
    public void scrollFragmentToTop() {
        if (adapter != null && viewPager != null) {
            adapter.fragmentReselected(viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }
}
