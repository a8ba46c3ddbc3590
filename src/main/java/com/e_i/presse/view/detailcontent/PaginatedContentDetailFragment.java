/*
 * Shows a list of light contents as swipeable pages built by the pager adapter, and keeps the
 * selected page in a view model so it survives the view being recreated. When the content list
 * arrives, the stored page is restored; an empty or null list makes the fragment go back. While
 * the user drags, the neighbouring page in the drag direction is preloaded once per page change. A
 * gesture detector judges whether the last move was mostly horizontal, and only such swipes are
 * tagged for analytics.
 */
package com.e_i.presse.view.detailcontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.view.FragmentBase;

import java.lang.reflect.Field;
import java.util.List;

public class PaginatedContentDetailFragment extends FragmentBase implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    /**
     * Set by the caller before the fragment is created, and read when the view model and the
     * adapter are built.
     */
    public List<ContentLight> contents;
    public int initialPosition = -1;
    private GestureDetector gestureDetector;
    private ContentDetailPagerAdapter adapter;
    private ViewPager pager;
    private boolean isDragging = false;
    private PaginatedContentDetailFragmentViewModel viewModel;

    private boolean isNextPreloaded = false;
    private boolean isPreviousPreloaded = false;

    /**
     * Written by onScroll, then read and cleared by onPageSelected.
     */
    private Boolean userXSwiped = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory arguments only matter the first time; a retained view model keeps its own
        // list and position.
        PaginatedContentDetailFragmentViewModel.Factory factory = new PaginatedContentDetailFragmentViewModel.Factory(contents, initialPosition);
        viewModel = new ViewModelProvider(this, factory).get(PaginatedContentDetailFragmentViewModel.class);

        // Connect adapter to viewModel
        if (getViewLifecycleOwner() != null) {
            viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<ContentLight>>() {
                @Override
                public void onChanged(@Nullable List<ContentLight> newContents) {
                    if (newContents != null && newContents.size() > 0) {
                        Field field;
                        try {
                            // Writing the pager's current-item field before the adapter gets its
                            // data opens the pager on the stored page without an animated scroll
                            // or a page-selected callback.
                            field = ViewPager.class.getDeclaredField("mCurItem");
                            field.setAccessible(true);
                            field.set(pager, viewModel.getLastPosition());
                            adapter.setContents(newContents);
                        }
                        catch (Exception e) {
                            adapter.setContents(newContents);
                            pager.setCurrentItem(viewModel.getLastPosition());
                        }
                    } else {
                        // An empty or missing list leaves nothing to show, so the fragment behaves
                        // as if back was pressed.
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            gestureDetector = new GestureDetector(this.getContext(), this);
            adapter = new ContentDetailPagerAdapter(getChildFragmentManager(), getUserPath()); // CONTENT DETAIL USER PATH
            adapter.setInitialPosition(initialPosition);
            pager = view.findViewById(R.id.paginated_detail_viewpager);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector only updates userXSwiped. Its callbacks return false here, so
                    // the pager still handles the touch itself.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        // The views are gone at this point, so the page listener and the references to them are
        // dropped.
        pager.removeOnPageChangeListener(this);
        pager = null;

        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True only while a finger drags, so preloading happens only during a user drag and not
        // while settling.
        isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {
        // ViewPager reports as position the page at the left edge. Example: on page 2, dragging
        // toward page 3 gives position 2, equal to the current page, so the next page is
        // preloaded. Dragging toward page 1 gives position 1, so the previous page is preloaded.
        int positionWhenStartDragging = pager.getCurrentItem();
        // An offset of 0 means the pager is exactly on a page, so no neighbour is showing yet.
        if (isDragging && adapter != null && positionOffset > 0.f) { // 0 means a portion of screen has to be visible so we can drag to the next screen
            if (position == positionWhenStartDragging) { // scroll to the right
                // preload next content
                if (!isNextPreloaded) {
                    isNextPreloaded = true;
                    adapter.preload(positionWhenStartDragging + 1);
                }
            } else { // scroll to the left
                // preload previous content
                if (!isPreviousPreloaded) {
                    isPreviousPreloaded = true;
                    adapter.preload(positionWhenStartDragging - 1);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int newPosition) {
        // Out-of-range positions are ignored by the view model. Resetting both flags allows each
        // neighbour of the new page to be preloaded once.
        viewModel.setLastPosition(newPosition);
        isPreviousPreloaded = false;
        isNextPreloaded = false;

        // Tags only when the last scroll gesture was mostly horizontal. Clearing the flag stops
        // the next page change from being tagged unless another horizontal gesture comes first.
        if (userXSwiped) {
            viewModel.tagSwipe(newPosition);
            userXSwiped = false;
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_paginated_content_detail_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Ties count as horizontal. The flag is rewritten on every scroll event, so the last
        // movement before the page is selected decides.
        userXSwiped = Math.abs(distanceX) >= Math.abs(distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
